/*
 * Reads and writes small per-item text files named key + ".info". loadInfo parses the first line
 * as the item's integer type and joins the remaining lines as its content. saveInfo writes the
 * given string as-is, replacing any old file.
 */
package app.qrcode;

import android.content.Context;

import codelist.CodeItem;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

public abstract class InfoFileStore {

    /**
     * Returns false only when the file is missing. Read or parse failures are swallowed and still
     * return true, possibly leaving item.type or content unchanged. Lines are rejoined with "\n",
     * so a trailing newline is dropped.
     */
    public static boolean loadInfo(Context context, String historyPath, String key, CodeItem item) {
        File infoFile = new File(historyPath, String.format("%s%s", key, ".info"));
        if (!infoFile.exists()) {
            return false;
        }
        StringBuilder sb = new StringBuilder(1024);
        try (BufferedReader reader = new BufferedReader(new FileReader(infoFile))) {
            item.type = Integer.parseInt(reader.readLine());
            for (String line = ""; (line = reader.readLine()) != null; ) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(line);
            }
            item.content =  sb.toString();
        } catch (Exception e) {
        }
        return true;
    }

    public static void deleteInfo(String key) {
        // No directory is joined here, so key must already carry the full path.
        File infoFile = new File(String.format("%s%s", key, ".info"));
        if (infoFile.exists()) {
            infoFile.delete();
        }
    }

    public static void saveInfo(File historyPath, String key, String content) {
        File infoFile = new File(historyPath,
            String.format("%s%s", key, ".info"));
        if (infoFile.exists()) {
            infoFile.delete();
        }
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(infoFile));
            os.write(content.getBytes());
            os.close();
        } catch (Exception e) {
        }
    }
}
