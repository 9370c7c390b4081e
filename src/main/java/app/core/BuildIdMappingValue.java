package app.core;

/** {@link BuildIdMapping} of one library: its architecture, name and build id. */
public final class BuildIdMappingValue extends BuildIdMapping {
    public final String arch;
    public final String libraryName;
    public final String buildId;

    public BuildIdMappingValue(String arch, String libraryName, String buildId) {
        this.arch = arch;
        this.libraryName = libraryName;
        this.buildId = buildId;
    }
}
