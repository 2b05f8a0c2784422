/*
 * Holds one configuration entry: its name, locator, type name, group and option bits, plus three
 * values (the default, the one as loaded and the current one) and the last validation, load and
 * save errors. A setting and its NSettingSource keep each other in step. setSource adds the
 * setting to the source's list or removes it, and the source calls setSource back, so either side
 * can be changed first. isModified compares the current value with the loaded one. validate checks
 * a candidate value through the type that SettingTypeFactory returns for the type name.
 */
package ssg.tools.easyconfig.data;

import ssg.tools.easyconfig.data.types.ISettingType;
import ssg.tools.easyconfig.data.types.SettingTypeFactory;

/**
 * Models a basic configuration setting. Setting knows where it came from,
 * knows its type, value and default value. Setting might be readonly or
 * mandatory.
 */
public class NSetting {

    /**
     * Option bits are combined in options; a value of 3 sets both, so isReadOnly and isMandatory
     * both return true.
     */
    public static final long O_READONLY  = 1L << 0;
    public static final long O_MANDATORY = 1L << 1;

    private NSettingSource  source;
    private String  name;
    private String  locator;
    private String  defaultValue;
    /**
     * Value as last read, which isModified compares against value.
     */
    private String  loadedValue;
    private String  value;
    private long    options;
    /**
     * Type name used for SettingTypeFactory lookups; it stays "string" unless a non-null type is
     * given.
     */
    private String  type = "string";
    private Throwable validationError;
    private Throwable loadError;
    private Throwable saveError;
    /**
     * Empty by default; the handler files empty or blank groups under "Default".
     */
    private String  group = "";
    private NSetting parent;

    public NSetting(NSettingSource source, String name, String defaultValue, String loadedValue, String value, String type) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.loadedValue = loadedValue;
        this.value = value;
        if (type != null) this.type = type;
        // The source is registered last, so name and locator, which take part in equals, are
        // already set when the source checks its list for duplicates.
        setSource(source);
    }

    public NSetting(NSettingSource source, String name, String defaultValue, String loadedValue, String value) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.loadedValue = loadedValue;
        this.value = value;
        setSource(source);
    }

    public NSetting(NSettingSource source, String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        setSource(source);
    }

    public NSetting(NSettingSource source, String name, String defaultValue, String locator) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.locator = locator;
        setSource(source);
    }

    @Override
    public String toString() {
        return name + " [" + type + ", " + locator + "] = " + value;
    }

    /**
     * Checks the given candidate, not the stored value, and leaves value unchanged; the outcome is
     * also kept in validationError, which is cleared on success.
     */
    public boolean validate(String value) {
        try {
            ISettingType nt = SettingTypeFactory.getInstance().getType(getType(), null);
            if (nt == null) {
                setValidationError(new NValidationException("No type is associated with setting " + this));
                System.err.println("Validation error for " + this + ": " + getValidationError());
                return false;
            }else {
                nt.validate(this, value);
                setValidationError(null);
                return true;
            }
        }catch(NValidationException nvex) {
            System.err.println("Validation error for " + this + ": " + nvex);
            setValidationError(nvex);
            return false;
        }
    }

    public NSettingSource getSource() {
        return source;
    }

    public void setSource(NSettingSource source) {
        // Detaching nulls this.source first, so when the old source's removeSetting calls back
        // setSource(null) there is nothing to detach and it stops. Attaching lets addSetting call
        // back here; the source then already matches, and the second addSetting finds the setting
        // listed and returns.
        if (this.source != null && !this.source.equals(source)) {
            NSettingSource old = this.source;
            this.source = null;
            old.removeSetting(this);
        }
        this.source = source;
        if (source != null) this.source.addSetting(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getLoadedValue() {
        return loadedValue;
    }

    public void setLoadedValue(String loadedValue) {
        this.loadedValue = loadedValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Throwable getValidationError() {
        return validationError;
    }

    public void setValidationError(Throwable validationError) {
        this.validationError = validationError;
    }

    public Throwable getLoadError() {
        return loadError;
    }

    public void setLoadError(Throwable loadError) {
        this.loadError = loadError;
    }

    public Throwable getSaveError() {
        return saveError;
    }

    public void setSaveError(Throwable saveError) {
        this.saveError = saveError;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public long getOptions() {
        return options;
    }

    public void setOptions(long options) {
        this.options = options;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // A null type falls back to the default type name.
        if (type == null) type = "string";
        this.type = type;
    }

    public boolean isModified() {
        return isDifferent(loadedValue);
    }

    /**
     * Null-safe: two nulls count as equal, so it returns false, while value "a" against null
     * returns true.
     */
    public boolean isDifferent(String otherValue) {
        return (value == null && otherValue != null) ||
                (value != null && otherValue == null) ||
                (value != null && !value.equals(otherValue));
    }

    public boolean isReadOnly() {
        return (options & O_READONLY) == O_READONLY;
    }

    public boolean isMandatory() {
        return (options & O_MANDATORY) == O_MANDATORY;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NSetting other = (NSetting) obj;
        // Identity is source, name and locator only; value, type, group and options are ignored.
        // Two settings differing only in value are therefore equal, and a source keeps just one of
        // them.
        if (this.source != other.source && (this.source == null || !this.source.equals(other.source))) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.locator == null) ? (other.locator != null) : !this.locator.equals(other.locator)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 43 * hash + (this.source != null ? this.source.hashCode() : 0);
        hash = 43 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 43 * hash + (this.locator != null ? this.locator.hashCode() : 0);
        return hash;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public NSetting getParent() {
        return parent;
    }

    public void setParent(NSetting parent) {
        this.parent = parent;
    }
}
