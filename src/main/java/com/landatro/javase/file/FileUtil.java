/*
 * Reads a UTF-8 text file into a list of its lines, and writes a list of lines to a file, each
 * followed by '\n'. A missing file surfaces as FileNotFoundException and other I/O failures as
 * RuntimeException. A failure to close is only printed, so a read still returns its lines.
 */
package com.landatro.javase.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Text files read and written line by line (UTF-8).
 */
public class FileUtil {
    public static List<String> readFileLines(File file) throws FileNotFoundException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            // readLine drops each line's terminator (\n, \r or \r\n). An empty file therefore
            // gives an empty list, and a last line without a break still counts as a line.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    /**
     * Writes each line followed by a line break, after the file's content when append is true.
     */
    public static void writeFileLines(List<String> lines, File file, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            for (String line : lines) {
                writer.write(line);
                // Only '\n' is written, whatever the platform, so readFileLines reads these lines
                // back unchanged.
                writer.write('\n');
            }
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The extension of the file's name without the dot, or "" when it has none.
     */
    public static String getExtFromName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the last dot: "a.tar.gz" gives "gz", ".profile" gives "profile", and
        // "notes." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
