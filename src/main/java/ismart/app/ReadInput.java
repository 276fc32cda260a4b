/*
 * Background thread that polls LoginThread.getMessage roughly every 400 ms and stores each result
 * as a one-shot message: getMessage returns it once, then null until the next poll. getInfo hands
 * out info the same way. kill makes the loop end after its current pass.
 */
package ismart.app;

class ReadInput extends Thread {
	private String message;
	private String info;
	private boolean mReady;
	private boolean infoReady;
	private boolean stop=false;
	
	public ReadInput()
	{
		message="";
		info="";
		mReady=false;
		infoReady=false;
		stop=false;
	}
	
	public synchronized String getMessage()
	{
		if (!mReady) {
			return null;
		}
        String s=message;
        message="";
        mReady=false;
        return s;
	}
	
	public synchronized String getInfo()
	{
		if (!infoReady) {
			return null;
		}
        String s=info;
        info="";
        infoReady=false;
        return s;
	}
	
	public void kill()
	{
		stop=true;
	}
	
	public void run()
    {
        while (!stop) {
            try {
            	String m = LoginThread.getMessage();
            	// message and mReady change together under the same lock that getMessage uses, so
            	// a reader never sees one without the other. A message nobody has taken yet is
            	// overwritten by the next poll.
            	synchronized (this) {
            		message = m;
            		mReady = true;
            	}
    			LoginThread.socket_block=false;
            Thread.sleep(400);
            } catch (InterruptedException e) {
                out("--readinput:run interrupt ERROR " + e.toString());
                break;
            }
        }
        out("Exit ReadInput:run");
    }
	public static void out(String message)
    {
		App.addInfoText(message);
    }
}
