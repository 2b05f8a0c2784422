/*
 * Represents one place settings come from, identified by a path and a type name, and keeps the
 * ordered list of NSetting objects read from it along with load and apply timestamps. addSetting
 * and removeSetting call NSetting.setSource, so each setting's back-reference follows the list.
 * Subclasses supply instanceFor.
 */
package ssg.tools.easyconfig.data;

import java.util.ArrayList;
import java.util.List;

public abstract class NSettingSource {

    private String path;
    private String type;
    private List<NSetting> settings = new ArrayList<NSetting>();
    private long    loadedAt;
    private long    appliedAt;

    public NSettingSource(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public NSettingSource(String path) {
        this.path = path;
    }

    public NSettingSource addSetting(NSetting setting) {
        // The contains check, which uses NSetting.equals, both drops duplicates and ends the
        // callback loop with setSource.
        if (!settings.contains(setting)) {
            settings.add(setting);
            setting.setSource(this);
        }
        return this;
    }

    public NSettingSource removeSetting(NSetting setting) {
        // Removing the setting before calling setSource(null) lets that callback's own
        // removeSetting find nothing and return.
        if (settings.contains(setting)) {
            settings.remove(setting);
            setting.setSource(null);
        }
        return this;
    }

    public String getPath() {
        // A null path reads as "", yet equals and hashCode use the raw field, so a null path and a
        // "" path compare unequal.
        return path != null ? path : "";
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<NSetting> getSettings() {
        // Returns the live list; adding or removing through it skips the setSource
        // synchronisation.
        return settings;
    }

    public void setSettings(List<NSetting> settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return getPath();
    }

    public boolean isModified() {
        // True as soon as any setting's value differs from its loaded value; an empty list gives
        // false.
        if (settings != null) {
            for (NSetting ns : settings) {
                if (ns.isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    public abstract NSettingSource instanceFor(String path);

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NSettingSource other = (NSettingSource) obj;
        // Equality uses path and type only, not the settings held.
        if ((this.path == null) ? (other.path != null) : !this.path.equals(other.path)) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (this.path != null ? this.path.hashCode() : 0);
        hash = 53 * hash + (this.type != null ? this.type.hashCode() : 0);
        return hash;
    }

    public long getLoadedAt() {
        return loadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

    public long getAppliedAt() {
        return appliedAt;
    }

    public void setAppliedAt(long appliedAt) {
        this.appliedAt = appliedAt;
    }

}
