/*
 * A thread that shows a progress message while the panel's getAllData runs, removes the message,
 * then calls showData.
 */
package ismart.admin;

import obdeRio.rasMessage;

class makeSTEPrapport extends Thread {

	StepAnalysPanel mPar;
	
	public makeSTEPrapport(StepAnalysPanel p) {
		super();
		mPar=p;
	}


	@Override
	public void run() {
		
		rasMessage mess = new rasMessage("Analyserar data",0);
		mess.setLabel("Extraherar STEP-data...");
		mPar.getAllData(mess);
		mess.destroy();
		
		mPar.showData();
		
	}


}
