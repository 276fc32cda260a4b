/*
 * Pairs an integer id with a rasDB record, no other behaviour.
 */
package ismart.coord;

import obdeRio.rasDB;

class StatItemDataBas {
	int id;
	rasDB data;
	
	public StatItemDataBas(int id,rasDB data)
	{
		this.id=id;
		this.data=data;
	}
}
