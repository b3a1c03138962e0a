/*
 * Reads the whole request body, then parses it as multipart when the content type starts with
 * "multipart/" (in any case), and otherwise as UTF-8 url-encoded pairs. In multipart, parts with a
 * filename become uploads kept in arrival order, and parts with only a name become text fields. A
 * repeated field name keeps its last value. get trims the value and gives an empty string for a
 * missing field, and files skips zero-byte uploads.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 一次请求的表单：url 编码的字段，或 multipart 的字段与文件（同名文件字段可重复）。 */
class Form {

    /** multipart 里带文件名的一段。 */
    static class Upload {
        final String field;
        final String filename;
        final byte[] bytes;

        Upload(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private final Map<String, String> fields = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();

    static Form read(String contentType, InputStream in) throws IOException {
        Form form = new Form();
        byte[] body = readAll(in);
        String type = contentType == null ? "" : contentType;
        if (type.toLowerCase().startsWith("multipart/")) {
            form.parseMultipart(body, boundaryOf(type));
        } else {
            form.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** 字段的值，没有时为空串。 */
    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    /** 字段名为 field 且有内容的文件，按发来的顺序。 */
    List<Upload> files(String field) {
        List<Upload> list = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.field.equals(field) && u.bytes.length > 0) {
                list.add(u);
            }
        }
        return list;
    }

    private void parseUrlEncoded(String body) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // 结束分隔
            }
            start += 2; // 分隔后的 CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // 去掉分隔前的 CRLF
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    uploads.add(new Upload(name, filename, data));
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** Content-Disposition 里 key="value" 的值；"name" 不会误取 "filename"。 */
    private static String headerParam(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = 0;
        while ((i = lower.indexOf(key + "=", i)) >= 0) {
            char before = i == 0 ? ' ' : lower.charAt(i - 1);
            i += key.length() + 1;
            if (before != ' ' && before != ';') {
                continue;
            }
            if (i < headers.length() && headers.charAt(i) == '"') {
                int end = headers.indexOf('"', i + 1);
                return headers.substring(i + 1, end);
            }
            int end = i;
            while (end < headers.length() && ";\r\n".indexOf(headers.charAt(end)) < 0) {
                end++;
            }
            return headers.substring(i, end).trim();
        }
        return null;
    }

    private static String boundaryOf(String contentType) {
        String b = headerParam(contentType, "boundary");
        return b == null ? "" : b;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
