/*
 * Encodes a build-ID mapping into an encoder context as three named string fields, architecture,
 * library name and build ID, each under its own shared field key.
 */
package app.core;

import java.io.IOException;

public final class BuildIdEncoder implements ObjectEncoder {
    public static final BuildIdEncoder INSTANCE;
    public static final FieldKey ARCH;
    public static final FieldKey LIBRARY_NAME;
    public static final FieldKey BUILD_ID;
    static {
        // The keys are created once at class load and reused by every encode call.
        INSTANCE = new BuildIdEncoder();
        ARCH = FieldKey.of("arch");
        LIBRARY_NAME = FieldKey.of("libraryName");
        BUILD_ID = FieldKey.of("buildId");
    }

    @Override
    public void encode(final Object object, final Object o) throws IOException {
        BuildIdMapping mapping = (BuildIdMapping) object;
        ObjectEncoderContext context = (ObjectEncoderContext) o;
        // Any BuildIdMapping that is not a BuildIdMappingValue fails here with ClassCastException.
        BuildIdMappingValue build = (BuildIdMappingValue) mapping;
        String arch = build.arch;
        context.add(ARCH, arch);
        String libraryName = build.libraryName;
        context.add(LIBRARY_NAME, libraryName);
        String buildId = build.buildId;
        context.add(BUILD_ID, buildId);
    }
}
