package app.core;

/** Kind 11: builds a download of url into dirPath/fileName; other kinds hold three parts. */
public final class ParseOptions {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;
    public String url;
    public String dirPath;
    public String fileName;
    /** The crash reporter's write worker (MetadataStore's executors). */
    public Object worker = new SerialWorker();

    public ParseOptions(int kind) {
        this.kind = kind;
    }

    public ParseOptions(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public HttpRequest build() {
        return new HttpRequest(url, dirPath, fileName);
    }
}
