/*
 * Table model that shows a list of NSetting objects, one row per setting, with column 1 holding
 * the value as the only editable column. Row data is copied into the DefaultTableModel vectors,
 * and edits are also written back to the NSetting once it validates them.
 */
package ssg.tools.easyconfig.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ssg.tools.easyconfig.data.NSetting;

public class NSettingTableModel extends DefaultTableModel {

	List<NSetting> settings;

	public NSettingTableModel(List<NSetting> settings, boolean allColumns) {
		super(toDataVector(settings), toColumnsVector(settings, allColumns));
		this.settings = settings;
	}

	/**
	 * The list is kept by reference, and row indexes map straight to settings.get(row).
	 */
	public void setSettings(List<NSetting> settings, boolean allColumns) {
		this.settings = settings;

		setDataVector(toDataVector(settings), toColumnsVector(settings, allColumns));

		fireTableDataChanged();
	}

	public List<NSetting> getSettings() {
		ArrayList<NSetting> result = new ArrayList<NSetting>();
		if (settings != null) {
			result.addAll(settings);
		}
		return result;
	}

	public NSetting getSetting(int row) {
		if (settings == null || row < 0 || row >= settings.size()) {
			return null;
		}
		return settings.get(row);
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (column == 1) {
			NSetting ns = settings.get(row);
			// The value is turned into a string before validation; if validate rejects it, neither
			// the setting nor the cell changes.
			if (ns.validate("" + aValue)) {
				ns.setValue("" + aValue);
				super.setValueAt(aValue, row, column);
			}
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && !settings.get(row).isReadOnly();
	}

	public boolean isModifiedCell(int row, int column) {
		return column == 1 && settings.get(row).isModified();
	}

	/**
	 * Each row carries six values (name, value, loaded, default, locator, source path) even when
	 * only two column names are given; DefaultTableModel then trims the rows to the column count,
	 * so only the first two are shown.
	 */
	static Vector toDataVector(List<NSetting> settings) {
		Vector v = new Vector();
		if (settings != null) {
			for (NSetting ns : settings) {
				Vector vs = new Vector();
				vs.add(ns.getName());
				vs.add(ns.getValue());
				vs.add(ns.getLoadedValue());
				vs.add(ns.getDefaultValue());
				vs.add(ns.getLocator());
				vs.add(ns.getSource().getPath());
				v.add(vs);
			}
		}
		return v;
	}

	static Vector toColumnsVector(List<NSetting> settings, boolean allColumns) {
		Vector v = new Vector();
		v.add("Name");
		v.add("value");
		if (allColumns) {
			v.add("loaded");
			v.add("default");
			v.add("locator");
			v.add("source");
		}
		return v;
	}

}
