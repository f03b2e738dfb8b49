/*
 * Adapts a stored information-terminal record (DbInformationTerminal) to the API's
 * InformationTerminal interface. Most accessors pass straight through, while sort orders and page
 * orientation are translated between the stored values and API enum types. Display data is
 * converted in both directions: stored entries are wrapped in InfoTermDisplayDataImpl on read, and
 * API objects go through InfoTermConverter on write. The ServiceBackend is used here only to reach
 * the session.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.InfoTermDisplayData;
import com.melbezo.vaka.client.api.data.InformationTerminal;
import com.melbezo.vaka.client.backend.services.ServiceBackend;
import com.melbezo.vaka.client.backend.utils.InfoTermConverter;

import pico.db.DbInformationTerminal;
import pico.db.InfoDisplayData;

public class InfoTermImpl extends ACObject implements InformationTerminal {

	private DbInformationTerminal infoTerm;

	public InfoTermImpl(ServiceBackend sb) {
		// A new, empty record is built from the session's system context and passed on, so both
		// constructors share one path.
		this(new DbInformationTerminal(sb.getSession().getSystemContext()), sb);
	}

	public InfoTermImpl(DbInformationTerminal infoTerm, ServiceBackend sb) {
		super(infoTerm.getRecordNumber() , 32, sb.getSession());
		this.infoTerm = infoTerm;
	}

	@Override
	public String getDeviceTypeName() {
		if(infoTerm.getDeviceTypeName() != null){
			return infoTerm.getDeviceTypeName();
		}else{
			return "";
		}
	}

	@Override
	public int getLocationId() {
		return infoTerm.getLocationId();
	}

	@Override
	public InformationTerminal setLocationId(int locationId) {
		infoTerm.setLocationId(locationId);
		return this;
	}

	@Override
	public void setName(String name) {
		infoTerm.setName(name);
	}

	@Override
	public String getName() {
		return infoTerm.getName();
	}

	@Override
	public SortOrderType getPrimarySortOrder() {
		return SortOrderType.get(infoTerm.getPrimarySortOrder());
	}

	@Override
	public InformationTerminal setPrimarySortOrder(SortOrderType sortOrder) {
		// The API enum is mapped to the stored enum through its value, so sortOrder must be
		// non-null.
		infoTerm.setPrimarySortOrder(DbInformationTerminal.SortOrderType.get(sortOrder.getValue()));
		return this;
	}

	@Override
	public SortOrderType getSecondarySortOrder() {
		return SortOrderType.get(infoTerm.getSecondarySortOrder());
	}

	@Override
	public InformationTerminal setSecondarySortOrder(SortOrderType sortOrder) {
		infoTerm.setSecondarySortOrder(DbInformationTerminal.SortOrderType.get(sortOrder.getValue()));
		return this;
	}

	@Override
	public boolean getShowApartmentNumber() {
		return infoTerm.getShowApartmentNumber();
	}

	@Override
	public InformationTerminal setShowApartmentNumber(boolean show) {
		infoTerm.setShowApartmentNumber(show);
		return this;
	}

	@Override
	public InformationTerminal.PageOrientation getPageOrientation() {
		return InformationTerminal.PageOrientation.get(infoTerm.getPageOrientation());
	}

	@Override
	public InfoTermDisplayData[] getAllDisplayData() {

		// The result always has 10 slots: stored entries fill slots from 0, slots past the stored
		// count stay null, and stored entries beyond the tenth are dropped. For example, 3 stored
		// entries leave slots 0 to 2 filled and 3 to 9 null.
		InfoTermDisplayData[] result = new InfoTermDisplayData[10];
		InfoDisplayData[] allDisplayData = infoTerm.getAllDisplayData();
		if(allDisplayData != null){
			// Copy all information from DB_IDD.
			for (int i = 0; i < allDisplayData.length; i++) {
				if( i < result.length){
					result[i] = new InfoTermDisplayDataImpl(allDisplayData[i], this.getSession());
				}
			}
		}
		return result;
	}

	@Override
	public InfoTermDisplayData getDisplayData(int index) {
		InfoDisplayData[] allDisplayData = infoTerm.getAllDisplayData();
		if(allDisplayData != null){
			// Unlike getAllDisplayData, the bound here is the stored array's length, and an index
			// outside it or a missing array gives null rather than an exception.
			if(index >= 0 && index < allDisplayData.length)
			return new InfoTermDisplayDataImpl(allDisplayData[index], this.getSession());
		}
		return null;
	}

	@Override
	public InformationTerminal setDisplayData(InfoTermDisplayData infoTerminalDisplayData, int index) {
		// Valid indexes are 0 to 9, matching the 10 slots of getAllDisplayData; any other index
		// throws before anything is converted or stored.
		if (index >= 0 && index < 10) {
			//Convert to DB_IDD and succeeding save to the DbInfoTerminal
			InfoDisplayData d = InfoTermConverter.createIDD_fromVapiToDb(infoTerminalDisplayData, this.getSession().getSystemContext());
			infoTerm.setDisplayData(d, index);
		} else {
			throw new IllegalArgumentException("Index must be within 0 and 10");
		}
		return this;
	}


}
