package app.core;

/** Kind 11: builds a download of url into dirPath/fileName. */
public final class ParseOptions {
    public final int kind;
    public String url;
    public String dirPath;
    public String fileName;

    public ParseOptions(int kind) {
        this.kind = kind;
    }

    public HttpRequest build() {
        return new HttpRequest(url, dirPath, fileName);
    }
}
