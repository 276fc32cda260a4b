/*
 * Every 100 ms until the parent's stop flag is set, updates its progress bar to cc/tot as an
 * integer percentage, e.g. 3 of 12 gives 25.
 */
package obdeRio;

class messThread extends Thread {
    rasMessage mPar;
    public messThread(rasMessage par) {
    	mPar = par;
    }
    public void run() {
        while (!mPar.stop) {
            try {
            	Thread.sleep(100);
            	if (mPar.tot>0) mPar.mProbar.setValue(100*mPar.cc/mPar.tot);
            }catch(InterruptedException e){e.printStackTrace();}
       }
    }
}
