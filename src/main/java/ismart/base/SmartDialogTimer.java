/*
 * A TimerTask that passes each timer tick to its owning SmartDialog's doTimeTask on the timer
 * thread.
 */
package ismart.base;

import java.util.TimerTask;

// implements time-events for a SmartDialog

class SmartDialogTimer extends TimerTask
{
	SmartDialog par;
    public SmartDialogTimer(SmartDialog o)
    {
        par = o;
    }

    // call the owner of the timer to perform the action
    @Override
    public void run()
    {
        par.doTimeTask();
    }
}
