/*
 * Encoder singleton that writes a payload's file list and orgId as two named fields. Both
 * arguments are cast, so the object must be a FilesPayload and the context an
 * ObjectEncoderContext, or encode throws ClassCastException.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public final class ReportEncoder implements ObjectEncoder {

    public static final ReportEncoder instance = new ReportEncoder();

    public static final FieldKey filesKey = FieldKey.of("files");
    public static final FieldKey orgIdKey = FieldKey.of("orgId");

    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        FilesPayload payload = (FilesPayload) ((TaskBase) obj);
        ObjectEncoderContext context  = (ObjectEncoderContext) obj1;

        List files = payload.files;
        context.add(filesKey, files);
        context.add(orgIdKey, payload.orgId);
    }
}
