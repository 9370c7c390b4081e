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
    private int end;

    private TombstoneReport(byte[] data) {
        this.data = data;
    }

    public static TombstoneReport parse(byte[] data) {
        TombstoneReport report = new TombstoneReport(data);
        report.readTombstone(data.length);
        return report;
    }

    private void readTombstone(int limit) {
        end = limit;
        int tid = 0;
        String signalName = "";
        String codeName = "";
        String build = "";
        StringBuilder cmdline = new StringBuilder();
        int pid = 0;
        List<Integer> threadStarts = new ArrayList<>();
        List<Integer> threadEnds = new ArrayList<>();
        int causeStart = -1;
        int causeEnd = -1;
        while (pos < end) {
            long tag = varint();
            int field = (int) (tag >>> 3);
            int type = (int) (tag & 7);
            if (type != 2) {
                long value = scalar(type);
                if (field == 5) pid = (int) value;
                else if (field == 6) tid = (int) value;
                continue;
            }
            int length = (int) varint();
            int start = pos;
            switch (field) {
                case 2: build = string(start, length); break;
                case 9: cmdline.append(cmdline.length() > 0 ? " " : "").append(string(start, length)); break;
                case 14: abortMessage = string(start, length); break;
                case 10: {
                    int saved = end;
                    end = start + length;
                    while (pos < end) {
                        long t = varint();
                        if ((t & 7) == 2) {
                            int l = (int) varint();
                            if ((t >>> 3) == 2) signalName = string(pos, l);
                            else if ((t >>> 3) == 4) codeName = string(pos, l);
                            pos += l;
                        } else {
                            long v = scalar((int) (t & 7));
                            if ((t >>> 3) == 1) signal = (int) v;
                        }
                    }
                    end = saved;
                    break;
                }
                case 15:
                    if (causeStart < 0) {
                        causeStart = start;
                        causeEnd = start + length;
                    }
                    break;
                case 16:
                    threadStarts.add(start);
                    threadEnds.add(start + length);
                    break;
                default:
                    break;
            }
            pos = start + length;
        }
        if (causeStart >= 0) readCause(causeStart, causeEnd);
        for (int i = 0; i < threadStarts.size(); i++) {
            readThreadEntry(threadStarts.get(i), threadEnds.get(i), tid);
        }
        tombstone.add("signal " + signal + " (" + signalName + "), code " + codeName);
        tombstone.add("pid: " + pid + ", tid: " + tid + ", name: " + thread);
        if (cmdline.length() > 0) tombstone.add("cmdline: " + cmdline);
        if (!build.isEmpty()) tombstone.add("build: " + build);
    }

    /** One entry of the thread map: key 1 = tid, value 2 = Thread; only the crashing one is read. */
    private void readThreadEntry(int from, int to, int crashingTid) {
        pos = from;
        int key = -1;
        int valueStart = -1;
        int valueEnd = -1;
        while (pos < to) {
            long t = varint();
            if ((t & 7) == 2) {
                int l = (int) varint();
                if ((t >>> 3) == 2) {
                    valueStart = pos;
                    valueEnd = pos + l;
                }
                pos += l;
            } else {
                long v = scalar((int) (t & 7));
                if ((t >>> 3) == 1) key = (int) v;
            }
        }
        if (key != crashingTid || valueStart < 0) return;
        pos = valueStart;
        while (pos < valueEnd) {
            long t = varint();
            if ((t & 7) != 2) {
                scalar((int) (t & 7));
                continue;
            }
            int l = (int) varint();
            int start = pos;
            if ((t >>> 3) == 2) {
                thread = string(start, l);
            } else if ((t >>> 3) == 4) {
                String[] frame = frame(start, start + l, backtrace);
                frames.add(frame);
            }
            pos = start + l;
        }
    }

    /** Cause: 1 human_readable, 2 memory_error { 3 heap { 4 allocation, 6 deallocation backtrace } }. */
    private void readCause(int from, int to) {
        pos = from;
        while (pos < to) {
            long t = varint();
            if ((t & 7) != 2) {
                scalar((int) (t & 7));
                continue;
            }
            int l = (int) varint();
            int start = pos;
            long field = t >>> 3;
            if (field == 1) {
                cause = string(start, l);
            } else if (field == 2) {
                readCause(start, start + l);
            } else if (field == 3) {
                readHeap(start, start + l);
            }
            pos = start + l;
        }
    }

    private void readHeap(int from, int to) {
        pos = from;
        while (pos < to) {
            long t = varint();
            if ((t & 7) != 2) {
                scalar((int) (t & 7));
                continue;
            }
            int l = (int) varint();
            int start = pos;
            if ((t >>> 3) == 4) frame(start, start + l, allocated);
            else if ((t >>> 3) == 6) frame(start, start + l, freed);
            pos = start + l;
        }
    }

    /** BacktraceFrame: 1 rel_pc, 4 function_name, 5 function_offset, 6 file_name. */
    private String[] frame(int from, int to, List<String> lines) {
        int saved = pos;
        pos = from;
        long relPc = 0;
        long offset = 0;
        String function = "";
        String file = "";
        while (pos < to) {
            long t = varint();
            if ((t & 7) == 2) {
                int l = (int) varint();
                if ((t >>> 3) == 4) function = string(pos, l);
                else if ((t >>> 3) == 6) file = string(pos, l);
                pos += l;
            } else {
                long v = scalar((int) (t & 7));
                if ((t >>> 3) == 1) relPc = v;
                else if ((t >>> 3) == 5) offset = v;
            }
        }
        pos = saved;
        lines.add(String.format("#%02d pc %016x  %s%s", lines.size(), relPc, file,
                function.isEmpty() ? "" : " (" + function + "+" + offset + ")"));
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
