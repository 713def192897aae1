/*
 * Converts per-plant system settings to and from a semicolon-separated text file, with one setting
 * per line written as name;type;value;Y/N;. SysSettingEnum pairs each one-letter type code with an
 * IConverter that turns values into text and back. Export picks the entry from the value's Java
 * class, and import picks it from the code in the file. The import reads the file as ISO-8859-1
 * and collects SystemSettingMinForImport objects in a map keyed by setting name.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.exceptions.ExceptionHandlerServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SystemSettingDebugProcessing implements MethodObject {
    /**
     * Each constant holds one converter instance, which is shared by every export and import of
     * that type.
     */
    enum SysSettingEnum {
        FLOAT("F", new NumberSysSettingFormatter(6, false)),
        INTEGER("I", new NumberSysSettingFormatter(0, true)),
        LONG("L", new NumberSysSettingFormatter(0, false)),
        STRING("S", new StringSysSettingFormatter()),
        CHAR("C", new StringSysSettingFormatter()),
        BOOLEAN("B", new BooleanSysSettingFormatter()),
        DATE("D", new DateSysSettingFormatter());

        private String type;
        private IConverter converter;

        SysSettingEnum(String type, IConverter formatter) {
            this.type = type;
            this.converter = formatter;
        }

        public String getType() {
            return type;
        }

        public IConverter getConverter() {
            return converter;
        }

        /**
         * Checks run in order. Anything not matched, including null, Double and Short, falls back
         * to STRING and is written with String.valueOf.
         */
        public static SysSettingEnum getEnumForValue(Object value) {
            if (value instanceof Integer)
                return SysSettingEnum.INTEGER;
            if (value instanceof Long)
                return SysSettingEnum.LONG;
            if (value instanceof Float)
                return SysSettingEnum.FLOAT;
            if (value instanceof Date)
                return SysSettingEnum.DATE;
            if (value instanceof Boolean)
                return SysSettingEnum.BOOLEAN;
            if (value instanceof Character)
                return SysSettingEnum.CHAR;
            return SysSettingEnum.STRING; // All other go as string
        }

        /**
         * "S", unknown and empty codes all map to STRING, so the value is imported as its raw
         * text.
         */
        public static SysSettingEnum getEnumForType(String type) {
            switch (type) {
                case "I":
                    return INTEGER;
                case "L":
                    return LONG;
                case "F":
                    return FLOAT;
                case "D":
                    return DATE;
                case "B":
                    return BOOLEAN;
                case "C":
                    return CHAR;
                default:
                    return STRING;
            }

        }
    }

    private static class StringSysSettingFormatter implements IConverter {
        @Override
        public String asString(Object value) {
            return String.valueOf(value);
        }

        @Override
        public Object asObject(String source) {
            // The text is returned unchanged, so a setting exported as CHAR is imported as a
            // String rather than a Character.
            return source;
        }
    }

    private static class BooleanSysSettingFormatter implements IConverter {
        @Override
        public String asString(Object value) {
            return String.valueOf(value);
        }

        @Override
        public Object asObject(String source) {
            return Boolean.valueOf(source);
        }
    }

    public static class NumberSysSettingFormatter implements IConverter {
        private NumberFormat numberFormatAmount;

        /**
         * The US locale fixes '.' as the decimal separator, and grouping is off. With FLOAT's 6
         * digits, 12345.5 is written as 12345.500000, which parse reads back without thousands
         * separators getting in the way.
         */
        public NumberSysSettingFormatter(int noOfDeciomals, boolean parseIntegerOnly) {
            numberFormatAmount = NumberFormat.getInstance(new Locale("en", "US"));
            numberFormatAmount.setMinimumFractionDigits(noOfDeciomals);
            numberFormatAmount.setMaximumFractionDigits(noOfDeciomals);
            numberFormatAmount.setGroupingUsed(false);
            numberFormatAmount.setParseIntegerOnly(parseIntegerOnly);
        }

        @Override
        public String asString(Object value) {
            return numberFormatAmount.format(value);
        }

        @Override
        public Object asObject(String source) {
            try {
                // The branch follows the constructor flags. INTEGER (integer-only) yields an int
                // and FLOAT (6 fraction digits) a float. LONG falls through to the Number the
                // parser returns, for example a Long for "42".
                if (numberFormatAmount.isParseIntegerOnly())
                    return numberFormatAmount.parse(source).intValue();
                if (numberFormatAmount.getMinimumFractionDigits() > 0)
                    return numberFormatAmount.parse(source).floatValue();
                // for non set decimal point return the parsed number as is
                return numberFormatAmount.parse(source);
            } catch (ParseException e) {
                // A parse failure prints the stack trace and returns null, and the import then
                // stores that null as the setting value.
                e.printStackTrace();
                return null;
            }
        }
    }

    private static class DateSysSettingFormatter extends SimpleDateFormat implements IConverter {
        public DateSysSettingFormatter() {
            // Dates are written and read as two-digit day, two-digit month and four-digit year,
            // separated by hyphens.
            super("dd-MM-yyyy");
        }

        @Override
        public String asString(Object value) {
            return format(value);
        }

        @Override
        public Object asObject(String source) {
            try {
                return parse(source);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    private interface IConverter {
        String asString(Object value);
        Object asObject(String source);
    }


    public void exportSystemSettingsPerPlant(BufferedWriter fileOutput, Map<String, SystemSettingMin> systemSettingPerPlant) throws IOException {

        for (Map.Entry<String, SystemSettingMin> entry : systemSettingPerPlant.entrySet()) {
            SystemSettingMin ss = entry.getValue();
            SysSettingEnum e = SysSettingEnum.getEnumForValue(ss.getValue());
            // The trailing ';' after the Y/N flag is harmless on import, because split with limit
            // 0 drops trailing empty strings.
            fileOutput.write(entry.getKey() + ";" +
                    e.getType() + ";" +
                    e.getConverter().asString(ss.getValue()) + ";" +
                    (ss.isUsedAsDefault() ? "Y" : "N") + ";");
            // Lines end in CR LF on every platform, which readLine on import accepts.
            fileOutput.write("\r\n");
        }
        // The writer is flushed but not closed, so the caller keeps ownership of it.
        fileOutput.flush();
    }

    // the file should not have a header line
    public Map<String, SystemSettingMin> importSystemSettingsPerPlantForDebug(String fileName) throws IOException {
        Map<String, SystemSettingMin> systemSettingsPerPlant = new HashMap<>(); // filling this ht and use it for all plants
        Path path = Paths.get(fileName);

        try (BufferedReader bufferedReader = Files.newBufferedReader(path,
                Charset.forName("ISO-8859-1"))) {
            String importLine;
            // ssName;type;value;useasdef
            while ((importLine = bufferedReader.readLine()) != null) {
                int position = 0;
                // Each line needs at least four fields. A shorter line makes the indexing throw,
                // the catch below ends the reading, and the map keeps only the lines read before
                // it.
                String[] importline = importLine.split(";", 0);
                String name = importline[position++];
                String type = importline[position++];
                String valStr = importline[position++];
                // Any flag other than exactly "Y" means the setting is not used as default.
                boolean useAsDefault = "Y".equals(importline[position++]);
                SysSettingEnum e = SysSettingEnum.getEnumForType(type);
                SystemSettingMinForImport ssMin = new SystemSettingMinForImport();
                ssMin.setValue(e.getConverter().asObject(valStr));
                ssMin.setUseAsDefault(useAsDefault);
                // A repeated name overwrites the entry from the earlier line.
                systemSettingsPerPlant.put(name, ssMin);
            }
        } catch (Exception ex) {
            // Every failure, including a missing file, is only logged. The caller receives a
            // possibly empty or partial map instead of an exception.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        return systemSettingsPerPlant;
    }


}
