package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

import java.util.Date;

/**
 * Every shown bar of the reference series (the one with the most shown bars) gets a slot of equal
 * width; x is the middle of the slot (or, without gaps on the edges, the first bar sits at the left
 * and the last at the right edge). Other series are placed by date on the reference's slots.
 */
public class BarBasedHorizontalMetrics implements HorizontalMetrics {

	private final VisibleDataSet _reference;
	private final int _nrOfBars;
	private final boolean _gapsOnEdges;

	public BarBasedHorizontalMetrics(DataSetsGroup group) {
		VisibleDataSet reference = null;
		VisibleDataSet[] dataSets = group.getVisibleDataSets();
		for (int i = 0; i < dataSets.length; i++) {
			if (reference == null || dataSets[i].getNrOfVisibleBars() > reference.getNrOfVisibleBars()) {
				reference = dataSets[i];
			}
		}
		_reference = reference;
		_nrOfBars = reference == null ? 0 : reference.getNrOfVisibleBars();
		_gapsOnEdges = group.gapsOnEdges();
	}

	private double getSlotWidth(int width) {
		if (_nrOfBars <= 0) {
			return width;
		}
		if (_gapsOnEdges) {
			return width / (double) _nrOfBars;
		}
		return _nrOfBars > 1 ? (width - 1) / (double) (_nrOfBars - 1) : width;
	}

	private int getXOfSlot(int width, double slot) {
		if (_gapsOnEdges) {
			return (int) ((slot + 0.5) * getSlotWidth(width));
		}
		if (_nrOfBars <= 1) {
			return width / 2;
		}
		return (int) Math.round(slot * getSlotWidth(width));
	}

	/**
	 * Position in the reference window of the reference bar nearest to the date.
	 */
	private int getReferenceIndex(Date date) {
		int low = 0;
		int high = _nrOfBars - 1;
		long time = date.getTime();
		while (low < high) {
			int middle = (low + high) / 2;
			if (_reference.getBarAtVisibleIndex(middle).getDate().getTime() < time) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		if (low > 0) {
			long after = Math.abs(_reference.getBarAtVisibleIndex(low).getDate().getTime() - time);
			long before = Math.abs(time - _reference.getBarAtVisibleIndex(low - 1).getDate().getTime());
			if (before < after) {
				return low - 1;
			}
		}
		return low;
	}

	/**
	 * Window position of the bar of the series nearest to the date.
	 */
	static int getNearestVisibleIndex(VisibleDataSet dataSet, Date date) {
		int n = dataSet.getNrOfVisibleBars();
		if (n <= 0) {
			return 0;
		}
		int low = 0;
		int high = n - 1;
		long time = date.getTime();
		while (low < high) {
			int middle = (low + high) / 2;
			if (dataSet.getBarAtVisibleIndex(middle).getDate().getTime() < time) {
				low = middle + 1;
			} else {
				high = middle;
			}
		}
		if (low > 0) {
			long after = Math.abs(dataSet.getBarAtVisibleIndex(low).getDate().getTime() - time);
			long before = Math.abs(time - dataSet.getBarAtVisibleIndex(low - 1).getDate().getTime());
			if (before < after) {
				return low - 1;
			}
		}
		return low;
	}

	@Override
	public int convertBarIndexToXCoord(VisibleDataSet dataSet, int visibleDataWidth, int visibleBarIndex) {
		if (_reference == null || dataSet == _reference || dataSet.getNrOfVisibleBars() == 0 || _nrOfBars == 0) {
			return getXOfSlot(visibleDataWidth, visibleBarIndex);
		}
		int n = dataSet.getNrOfVisibleBars();
		int clamped = Math.max(0, Math.min(n - 1, visibleBarIndex));
		int slot = getReferenceIndex(dataSet.getBarAtVisibleIndex(clamped).getDate()) + (visibleBarIndex - clamped);
		return getXOfSlot(visibleDataWidth, slot);
	}

	@Override
	public int convertXCoordToBarIndex(VisibleDataSet dataSet, int visibleDataWidth, int xCoord) {
		double slotWidth = getSlotWidth(visibleDataWidth);
		int slot = _gapsOnEdges ? (int) Math.floor(xCoord / slotWidth) : (int) Math.round(xCoord / slotWidth);
		if (_reference == null || dataSet == _reference || _nrOfBars == 0) {
			return slot;
		}
		int clamped = Math.max(0, Math.min(_nrOfBars - 1, slot));
		return getNearestVisibleIndex(dataSet, _reference.getBarAtVisibleIndex(clamped).getDate());
	}

	@Override
	public int getBarDashWidth(VisibleDataSet dataSet, int visibleDataWidth, boolean includeBorders) {
		double slotWidth = getSlotWidth(visibleDataWidth);
		if (includeBorders) {
			return Math.max(1, (int) slotWidth);
		}
		return Math.max(1, (int) (slotWidth * 0.7));
	}
}
