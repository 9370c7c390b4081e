/*
 * Serves several roles, chosen by kind and by the constructor used: a growable char buffer for
 * appending text, a holder for a list, and a request that parses a JSON file manifest.
 * parseFileList walks the manifest's "files" array and resolves each path into the app files
 * directory. It collects entries that are missing, the wrong size or carry a mismatching SHA into
 * the shared UiUtils.pendingItems list. The outcome is then posted to the UI thread of the
 * fragment held in value.
 */
package app.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ChunkBuffer extends DownloadRequest implements StringConsumer, ByteWriter {
    /**
     * Selects behavior: 2 makes toString read value as chars, and 4 makes the int constructor
     * create a list; other values keep the defaults.
     */
    public final int kind;
    /**
     * Holds a char[] for the append methods, a DownloadFragment for parseFileList, or a String or
     * list depending on the constructor; each method casts it to the type it expects.
     */
    public Object value;
    /**
     * For char buffers, the count of used chars at the start of value; in other roles it carries
     * whatever int the constructor was given.
     */
    public int length;

    /**
     * 解析文件列表
     */
    @Override
    public void parseFileList(String jsonBody) {
        // Assumes value holds the DownloadFragment: its context locates local records and the
        // files directory, and its activity receives the result.
        final DownloadFragment fragment = (DownloadFragment) this.value;
        JsonReader2 parser = null;
        try {
            // pendingItems is replaced right after this, so a parse that throws keeps only the
            // entries added before the failure, and the error path posts ActionRunnable instead of
            // the result.
            parser = new JsonReaderFactory().createReader(jsonBody);

            // 初始化待处理文件列表
            UiUtils.pendingItems = new ArrayList<>();

            // 读取本地文件记录
            HashMap<String, String> localRecords = UiUtils.readLocalRecords(fragment.appContext);
            String filesDirPath = UiUtils.getFilesDirPath(fragment.appContext);

            // 开始解析 JSON
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = parser.nextFieldName();
                // Only the "files" field is acted on, and its value must be an array for anything
                // to be collected.
                if ("files".equals(fieldName)) {
                    if (parser.nextToken() == JsonToken.START_ARRAY) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            // Only object elements are read as file entries; other array elements
                            // are stepped over.
                            if (((JsonReaderBase) parser).token == JsonToken.START_OBJECT) {
                                // 解析每个文件对象的字段
                                String deviceGpu = CacheConstants.currentGpu;
                                String gpuValue = null;
                                String urlValue = null;
                                String pathValue = null;
                                // Stays 0 when the manifest has no usable size, which then matches
                                // only an empty local file.
                                long sizeValue = 0;
                                String shaValue = null;
                                String originPathValue = null;

                                // Each recognised field advances to its value and reads it only if
                                // the token has the expected type, so a wrong-typed value leaves
                                // the variable null or 0.
                                while (parser.nextToken() != JsonToken.END_OBJECT) {
                                    String subFieldName = parser.nextFieldName();
                                    if (subFieldName != null) {
                                        if ("gpu".equals(subFieldName)) {
                                            parser.nextToken(); // 移动到值
                                            if (((JsonReaderBase) parser).token == JsonToken.VALUE_STRING) {
                                                gpuValue = parser.nextString();
                                            }
                                        } else if ("url".equals(subFieldName)) {
                                            parser.nextToken(); // 移动到值
                                            if (((JsonReaderBase) parser).token == JsonToken.VALUE_STRING) {
                                                urlValue = parser.nextString();
                                            }
                                        } else if ("path".equals(subFieldName)) {
                                            parser.nextToken(); // 移动到值
                                            if (((JsonReaderBase) parser).token == JsonToken.VALUE_STRING) {
                                                originPathValue = parser.nextString();
                                                // 处理路径
                                                String pathWithoutSlash = filesDirPath;
                                                if (filesDirPath.endsWith("/")) {
                                                    pathWithoutSlash = filesDirPath.substring(0, filesDirPath.length() - 1);
                                                }
                                                // Absolute paths already under the directory are
                                                // kept as they are. With filesDirPath
                                                // "/data/files/", "/data/files/a.bin" is unchanged,
                                                // while "obb/a.bin" and "/obb/a.bin" both become
                                                // "/data/files/obb/a.bin".
                                                if (originPathValue.startsWith("/") && originPathValue.startsWith(pathWithoutSlash)) {
                                                    pathValue = originPathValue;
                                                } else {
                                                    String relativePath = originPathValue.startsWith("/") ? originPathValue.substring(1) : originPathValue;
                                                    pathValue = filesDirPath + relativePath;
                                                }
                                                // 路径必须位于文件目录之内
                                                if (!isInsideDir(filesDirPath, pathValue)) {
                                                    // A path that leaves the directory is dropped, and
                                                    // that skips the whole entry. Examples are "../b",
                                                    // which resolves to "/data/b", and "/data/filesX/a",
                                                    // which passes the plain prefix test above.
                                                    pathValue = null;
                                                }
                                            }
                                        } else if ("size".equals(subFieldName)) {
                                            parser.nextToken(); // 移动到值
                                            if (((JsonReaderBase) parser).token == JsonToken.VALUE_STRING) {
                                                try {
                                                    // A numeric string is also accepted as the size; an
                                                    // unparsable one keeps the earlier value, 0 if none
                                                    // was read.
                                                    sizeValue = Long.parseLong(parser.nextString());
                                                } catch (NumberFormatException e) {
                                                    // 保留之前的大小
                                                }
                                            } else if (((JsonReaderBase) parser).token == JsonToken.VALUE_NUMBER_INT) {
                                                sizeValue = parser.nextLong();
                                            }
                                        } else if ("sha".equals(subFieldName)) {
                                            parser.nextToken(); // 移动到值
                                            if (((JsonReaderBase) parser).token == JsonToken.VALUE_STRING) {
                                                shaValue = parser.nextString();
                                            }
                                        }
                                    }
                                }

                                // 处理解析后的文件信息
                                if (pathValue != null && urlValue != null && gpuValue != null) {
                                    // Entries missing a path, url or gpu are skipped; sha and size
                                    // are optional.
                                    File file = new File(pathValue);

                                // 特殊处理配置文件
                                if (file.getName().equals("settings.ini") ||
                                    file.getName().equals("settings.json") ||
                                    file.getName().equals("gta_sa.set") ||
                                    file.getName().equals("viceside.set")) {
                                    // These configuration files are queued only when absent, so an
                                    // existing copy is never replaced, whatever its size or SHA.
                                    if (!file.exists() && (gpuValue.equals(deviceGpu) || gpuValue.equals("all"))) {
                                        FileEntry item = new FileEntry(urlValue, pathValue, (int) sizeValue, originPathValue, shaValue);
                                        UiUtils.pendingItems.add(item);
                                    }
                                    // Moves to the next array element without running the size and
                                    // SHA checks below.
                                    continue;
                                }

                                    // 检查文件是否需要下载（本地不存在或大小不匹配）
                                    boolean needsDownload = false;
                                    if (!file.exists() || file.length() != sizeValue) {
                                        needsDownload = true;
                                    } else if (shaValue != null && !shaValue.isEmpty()) {
                                        // 如果有 SHA，校验 SHA
                                        String localSha = localRecords.get(originPathValue);
                                        // Local SHA records are keyed by the manifest's original
                                        // path, not the resolved one. The comparison ignores case,
                                        // and a file with no record is downloaded again.
                                        if (localSha == null || !localSha.equalsIgnoreCase(shaValue)) {
                                            needsDownload = true;
                                        }
                                    }

                                    // 如果需要下载且 GPU 类型匹配，添加到待下载列表
                                    if (needsDownload && (gpuValue.equals(deviceGpu) || gpuValue.equals("all"))) {
                                        FileEntry item = new FileEntry(urlValue, pathValue, (int) sizeValue, originPathValue, shaValue);
                                        UiUtils.pendingItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 更新 UI
            fragment.activity.runOnUiThread(new ParseResultRunnable(3, this, jsonBody, false));

            // 关闭解析器
            parser.close();
            // Returning here keeps the success path from also posting the failure action below.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // The reader is null if createReader itself threw; close errors are swallowed so the
            // failure action still runs.
            if (parser != null) {
                try {
                    parser.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after an IOException; posts ActionRunnable with code 4 to the UI thread.
        fragment.activity.runOnUiThread(new ActionRunnable(this, 4));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The target must start with
     * the base plus a separator, so "/data/files2" is not inside "/data/files" and the directory
     * itself does not count. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Needs value to be a char[]. Grows when the array length is at most used + extra, to the
     * larger of that sum and twice used: used 10 and extra 5 on a 15-char array give 20, and used
     * 0 with extra 7 gives 7.
     */
    public void ensureCapacity(int used, int extra) {
        int required = used + extra;
        char[] chars = (char[]) this.value;
        if (chars.length <= required) {
            int newSize = Math.max(required, used * 2);
            char[] copy = Arrays.copyOf(chars, newSize);
            this.value = copy;
        }
    }

    /**
     * Adds the char array to the shared pool under the pool's lock, but only while the pool's
     * total stays below ChunkLimits.MAX_SIZE; otherwise it is not pooled. value still refers to
     * the array afterwards.
     */
    public void recycle() {
        ChunkPool chunkPool = ChunkPools.shared;
        char[] chars = (char[]) this.value;
        synchronized (chunkPool) {
            int size = chunkPool.size;
            if (ChunkLimits.MAX_SIZE > chars.length + size) {
                chunkPool.size = size + chars.length;
                chunkPool.chunks.addLast(chars);
            }
        }
    }

    /**
     * Copies str after the used chars, growing first; an empty string changes nothing. Needs value
     * to be a char[].
     */
    public void append(String str) {
        int length = str.length();
        if (length == 0) {
            return;
        }
        ensureCapacity(this.length, length);
        char[] chars = (char[]) this.value;
        int offset = this.length;
        str.getChars(0, str.length(), chars, offset);
        this.length += length;
    }

    /**
     * Appends the decimal text of number, so -42 adds three chars.
     */
    public void appendLong(long number) {
        append(String.valueOf(number));
    }

    public ChunkBuffer(Object value, int length, int kind) {
        this.kind = kind;
        this.value = value;
        this.length = length;
        // As a file-list request, value is the download screen and length the mode.
        this.fragment = value;
        this.mode = length;
    }

    /**
     * Fixes kind at 1 and stores a String, so toString falls back to the inherited form.
     */
    public ChunkBuffer(int length, String value) {
        this.kind = 1;
        this.length = length;
        this.value = value;
    }

    /**
     * Only kind 4 gets an initial value, a new empty list with length 128; any other kind leaves
     * value null and length 0.
     */
    public ChunkBuffer(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.value = new ArrayList<>();
                this.length = 128;
                return;
            default:
                return;
        }
    }

    @Override
    public String toString() {
        return switch (this.kind) {
            // Only the first length chars are used; the slots after them are spare capacity.
            case 2 -> new String((char[]) this.value, 0, this.length);
            default -> super.toString();
        };
    }
}
