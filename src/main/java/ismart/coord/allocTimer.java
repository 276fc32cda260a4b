package ismart.coord;

import java.util.TimerTask;

/**
 * Timeruppgift som anropar doTimeTask() i AllocMotor.
 */
class allocTimer extends TimerTask {
	
	AllocMotor par;
	
	public allocTimer(AllocMotor par)
	{
		this.par=par;
	}
	
	public void run()
	{
		// Runs on the Timer's thread, not the Swing event thread.
		par.doTimeTask();
	}

}
