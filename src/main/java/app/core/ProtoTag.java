package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The field number of an encoded field in the proto wire format. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoTag {
    int tag();
}
