/*
 * Converts text whose rows are split by newlines and whose columns are split by tabs into CSV,
 * with comma separators and CRLF row breaks. An optional tab-separated header is written first,
 * and appendField quotes each field that needs it.
 */
package app.util;

import android.text.TextUtils;

public abstract class CsvUtils {
    private static void appendField(String field, StringBuilder output) {
        // Only fields containing a comma are quoted, with inner quotes
        // doubled: a"b,c becomes "a""b,c". Fields with quotes but no comma are written as they
        // are.
        if (field.indexOf(',') != -1) {
            if (field.contains("\"")) {
                field = field.replace("\"", "\"\"");
            }
            output.append("\"");
            output.append(field);
            output.append("\"");
            return;
        }
        output.append(field);
    }

    /**
     * A given header takes the place of the data's first row. For example, header "A\tB" with data
     * "x\ty\n1\t2" gives "A,B\r\n1,2".
     */
    public static String toCsv(String header, String tabularData) {
        // A null or empty input is returned as it is, so null stays null.
        if (TextUtils.isEmpty(tabularData)) {
            return tabularData;
        }
        StringBuilder output = new StringBuilder(tabularData.length());
        int firstRowIndex = 0;
        if (header != null) {
            String[] headerRow = header.split("\t");
            for (int i = 0; i < headerRow.length; i++) {
                if (i > 0) {
                    output.append(",");
                }
                appendField(headerRow[i], output);
            }
            firstRowIndex = 1;
        }
        // split drops trailing empty strings, so a final newline adds no empty row and trailing
        // tabs add no empty columns.
        String[] rows = tabularData.split("\n");
        for (int rowIndex = firstRowIndex; rowIndex < rows.length; rowIndex++) {
            if (rowIndex > 0) {
                output.append("\r\n");
            }
            String[] columns = rows[rowIndex].split("\t");
            for (int colIndex = 0; colIndex < columns.length; colIndex++) {
                if (colIndex > 0) {
                    output.append(",");
                }
                appendField(columns[colIndex], output);
            }
        }
        return output.toString();
    }
}
