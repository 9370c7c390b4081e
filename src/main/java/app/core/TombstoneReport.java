package app.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What a native crash left: ApplicationExitInfo's trace for REASON_CRASH_NATIVE (API 31+) is the
 * platform's tombstone, a protocol-buffer message. Only the fields the crash report uses are read:
 * the signal, the abort message, the first cause, the crashing thread's name and backtrace, and the
 * allocation and release backtraces of a memory error.
 */
public final class TombstoneReport {
    public String abortMessage = "";
    public String cause = "";
    public String thread = "";
    public int signal;
    /** Summary lines: signal, pid/tid/thread, command line, build. */
    public List<String> tombstone = new ArrayList<>();
    public List<String> backtrace = new ArrayList<>();
    public List<String> allocated = new ArrayList<>();
    public List<String> freed = new ArrayList<>();
    /** The crashing thread's frames: {file, function}. */
    public List<String[]> frames = new ArrayList<>();

    private final byte[] data;
    private int pos;
    private int pid;
    private int tid;
    private String signalName = "";
    private String codeName = "";
    private String build = "";
    private final StringBuilder cmdline = new StringBuilder();

    private TombstoneReport(byte[] data) {
        this.data = data;
    }

    public static TombstoneReport parse(byte[] data) {
        TombstoneReport report = new TombstoneReport(data);
        report.readTombstone();
        return report;
    }

    /** One field of a message: a scalar's value (start -1), or a length-delimited field's bytes. */
    private interface FieldReader {
        void read(int number, long value, int start, int length);
    }

    /** Reads the fields of the message in [from, to), each handed to the reader in turn. */
    private void fields(int from, int to, FieldReader reader) {
        int next = from;
        while (next < to) {
            pos = next;
            long tag = varint();
            int number = (int) (tag >>> 3);
            if ((tag & 7) != 2) {
                long value = scalar((int) (tag & 7));
                next = pos;
                reader.read(number, value, -1, 0);
            } else {
                long declared = varint();
                // A length past the end of the data (a cut-short trace) is cut to what is there, so
                // no message reads on past the end.
                int length = declared < 0 || declared > data.length - pos ? data.length - pos : (int) declared;
                next = pos + length;
                reader.read(number, 0, pos, length);
            }
        }
    }

    private void readTombstone() {
        List<int[]> threads = new ArrayList<>();
        int[] cause = {-1, -1};
        fields(0, data.length, (field, value, start, length) -> {
            if (start < 0) {
                if (field == 5) pid = (int) value;
                else if (field == 6) tid = (int) value;
                return;
            }
            switch (field) {
                case 2: build = string(start, length); break;
                case 9: cmdline.append(cmdline.length() > 0 ? " " : "").append(string(start, length)); break;
                case 14: abortMessage = string(start, length); break;
                case 10:
                    fields(start, start + length, (f, v, s, l) -> {
                        if (s < 0) {
                            if (f == 1) signal = (int) v;
                        } else if (f == 2) {
                            signalName = string(s, l);
                        } else if (f == 4) {
                            codeName = string(s, l);
                        }
                    });
                    break;
                case 15:
                    if (cause[0] < 0) {
                        cause[0] = start;
                        cause[1] = start + length;
                    }
                    break;
                case 16:
                    threads.add(new int[] {start, start + length});
                    break;
                default:
                    break;
            }
        });
        if (cause[0] >= 0) readCause(cause[0], cause[1]);
        for (int[] entry : threads) readThreadEntry(entry[0], entry[1]);
        tombstone.add("signal " + signal + " (" + signalName + "), code " + codeName);
        tombstone.add("pid: " + pid + ", tid: " + tid + ", name: " + thread);
        if (cmdline.length() > 0) tombstone.add("cmdline: " + cmdline);
        if (!build.isEmpty()) tombstone.add("build: " + build);
    }

    /** One entry of the thread map: key 1 = tid, value 2 = Thread; only the crashing one is read. */
    private void readThreadEntry(int from, int to) {
        int[] entry = {-1, -1, -1};
        fields(from, to, (field, value, start, length) -> {
            if (start < 0) {
                if (field == 1) entry[0] = (int) value;
            } else if (field == 2) {
                entry[1] = start;
                entry[2] = start + length;
            }
        });
        if (entry[0] != tid || entry[1] < 0) return;
        // Thread: 2 name, 4 current_backtrace.
        fields(entry[1], entry[2], (field, value, start, length) -> {
            if (start < 0) return;
            if (field == 2) {
                thread = string(start, length);
            } else if (field == 4) {
                frames.add(frame(start, start + length, backtrace));
            }
        });
    }

    /** Cause: 1 human_readable, 2 memory_error { 3 heap { 4 allocation, 6 deallocation backtrace } }. */
    private void readCause(int from, int to) {
        fields(from, to, (field, value, start, length) -> {
            if (start < 0) return;
            if (field == 1) {
                cause = string(start, length);
            } else if (field == 2) {
                readCause(start, start + length);
            } else if (field == 3) {
                fields(start, start + length, (f, v, s, l) -> {
                    if (s < 0) return;
                    if (f == 4) frame(s, s + l, allocated);
                    else if (f == 6) frame(s, s + l, freed);
                });
            }
        });
    }

    /** BacktraceFrame: 1 rel_pc, 4 function_name, 5 function_offset, 6 file_name. */
    private String[] frame(int from, int to, List<String> lines) {
        long[] numbers = new long[2];
        String[] names = {"", ""};
        fields(from, to, (field, value, start, length) -> {
            if (start < 0) {
                if (field == 1) numbers[0] = value;
                else if (field == 5) numbers[1] = value;
            } else if (field == 4) {
                names[0] = string(start, length);
            } else if (field == 6) {
                names[1] = string(start, length);
            }
        });
        long relPc = numbers[0];
        String function = names[0];
        String file = names[1];
        lines.add(String.format("#%02d pc %016x  %s%s", lines.size(), relPc, file,
                function.isEmpty() ? "" : " (" + function + "+" + numbers[1] + ")"));
        return new String[] {file, function.isEmpty() ? String.format("pc_%x", relPc) : function};
    }

    private long varint() {
        long result = 0;
        for (int shift = 0; shift < 64 && pos < data.length; shift += 7) {
            byte b = data[pos++];
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) break;
        }
        return result;
    }

    /** Reads (or skips) a value of a non-length-delimited wire type. */
    private long scalar(int type) {
        switch (type) {
            case 0:
                return varint();
            case 1:
                pos += 8;
                return 0;
            case 5:
                pos += 4;
                return 0;
            default:
                pos = data.length;
                return 0;
        }
    }

    private String string(int start, int length) {
        return new String(data, start, Math.min(length, data.length - start), StandardCharsets.UTF_8);
    }
}
