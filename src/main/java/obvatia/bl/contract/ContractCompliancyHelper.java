package obvatia.bl.contract;

import obvatia.bl.HelperService;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Helper class to be used for creating contract compliancy helper classes for various models.
 * It contains various helper methods used in populating data structures between contract and regular model
 * in order to check compliancy between them
 */
public class ContractCompliancyHelper {

    /*
     * Constants
     */
    private static final String DELIMITATOR = " / ";
    private static final String DOT = ".";

    /*
     * Fields
     */
    protected static final Logger logger = LogManager.getLogger();

    /**
     * These are the enum names, so map keys built from Entity match these constants.
     */
    public static final String EMBLEMTEMPLATE = Entity.EMBLEMTEMPLATE.name();
    public static final String EMBLEMTEMPLATELINE = Entity.EMBLEMTEMPLATELINE.name();
    /**
     * Short labels used only in output text, not as map keys.
     */
    public static final String ET = "ET";
    public static final String ET_LINE = "ETLine";
    public static final String WEARERFUNCTION = Entity.WEARERFUNCTION.name();
    public static final String STANDARDINVENTORY = Entity.STANDARDINVENTORY.name();
    public static final String WF = "WFUNCT";
    public static final String WF_LINE = WF + "Line";

    public static final String CODE = "CODE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String EMBLEMTYPE = "EMBLEMTYPE";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String STARTDATE = "STARTDATE";
    public static final String PRICE = "PRICE";
    public static final String SEQUENCENUMBER = "SEQUENCENUMBER";
    public static final String COLORID = "COLOR_ID";
    public static final String STYLECODE = "STYLECODE";
    public static final String ATTACHMENTBY = "ATTACHMENTBY";
    public static final String SEASONCHANGEMODE = "SEASONCHANGEMODE";
    public static final String FMCHANGEMODE = "FMCHANGEMODE";

    public static final String COMPLIED_FAILED = "!!! NOT Complied >>> ";
    public static final String COMPLIED_OK = "!!! OK Complied !!! ";

    /** Used in situation when code of entity <b> exists </b> in one model and <b> not exists </b> in the other */
    public static final long ID_NOT_EXISTS = -1L;

    // id column -> "TABLE.CODECOLUMN.IDCOLUMN" used to translate an id into its code
    private static final Map<String, String>  MAP_COLUMN_ID_TO_CODE = new HashMap<>();
    static {
        // Each value has the form TABLE.CODECOLUMN.IDCOLUMN. Several id columns point to the same
        // table, such as the three color columns.
        MAP_COLUMN_ID_TO_CODE.put("CUSTOMER_ID", "CUSTOMER" + DOT + "CUSTOMERNUMBER" + DOT + "CUSTOMER_ID");
        MAP_COLUMN_ID_TO_CODE.put("PRODUCT_ID", "PRODUCT" + DOT + "CODE" + DOT + "PRODUCT_ID");
        MAP_COLUMN_ID_TO_CODE.put("SIZEDEFINITION_ID", "SIZEDEFINITION" + DOT + "CODE" + DOT + "SIZEDEFINITION_ID");
        MAP_COLUMN_ID_TO_CODE.put("FINISHINGMETHOD_ID", "FINISHINGMETHOD" + DOT + "CODE" + DOT + "FINISHINGMETHOD_ID");
        MAP_COLUMN_ID_TO_CODE.put("TEXTCOLOR_ID", "COLOR" + DOT + "CODE" + DOT + "COLOR_ID");
        MAP_COLUMN_ID_TO_CODE.put("BKGCOLOR_ID", "COLOR" + DOT + "CODE" + DOT + "COLOR_ID");
        MAP_COLUMN_ID_TO_CODE.put("BORDERCOLOR_ID", "COLOR" + DOT + "CODE" + DOT + "COLOR_ID");
        MAP_COLUMN_ID_TO_CODE.put("FABRIC_ID", "FABRIC" + DOT + "CODE" + DOT + "FABRIC_ID");
        MAP_COLUMN_ID_TO_CODE.put("PLACEMENT_ID", "PLACEMENT" + DOT + "CODE" + DOT + "PLACEMENT_ID");
        MAP_COLUMN_ID_TO_CODE.put("EMBLEMFONT_ID", "EMBLEMFONT" + DOT + "DESCRIPTION" + DOT + "EMBLEMFONT_ID");
        MAP_COLUMN_ID_TO_CODE.put("EMBLEMIMAGE_ID", "IMAGE" + DOT + "CODE" + DOT + "IMAGE_ID");
        MAP_COLUMN_ID_TO_CODE.put("PLACEMENTIMAGE_ID", "IMAGE" + DOT + "CODE" + DOT + "IMAGE_ID");
        MAP_COLUMN_ID_TO_CODE.put("COLOR_ID", "COLOR" + DOT + "CODE" + DOT + "COLOR_ID");
        MAP_COLUMN_ID_TO_CODE.put("DUMMYFORPOOLWEARER_ID", "WEARER" + DOT + "WEARERNUMBER" + DOT + "WEARER_ID");
        MAP_COLUMN_ID_TO_CODE.put("CODELABELLAYOUT_ID", "LABELLAYOUT" + DOT + "CODE" + DOT + "LABELLAYOUT_ID");
        MAP_COLUMN_ID_TO_CODE.put("NAMELABELLAYOUT_ID", "LABELLAYOUT" + DOT + "CODE" + DOT + "LABELLAYOUT_ID");
        MAP_COLUMN_ID_TO_CODE.put("SPECIALMAXIMUMGRADE_ID", "QUALITYGRADE" + DOT + "CODE" + DOT + "QUALITYGRADE_ID");
        MAP_COLUMN_ID_TO_CODE.put("SPECIALMINIMUMGRADE_ID", "QUALITYGRADE" + DOT + "CODE" + DOT + "QUALITYGRADE_ID");
        MAP_COLUMN_ID_TO_CODE.put("SEASON_ID", "SEASON" + DOT + "CODE" + DOT + "SEASON_ID");
        MAP_COLUMN_ID_TO_CODE.put("EMBTEMP_ID", "CONTRACTEMBTEMP" + DOT + "CODE" + DOT + "CONTRACTEMBTEMP_ID");
    }

    // map with all contract<->customer columns that originally with id-code link instead of duo-cols value/contractvalue,
    // like product, size, customer, fabric, etc
    private static Map<String, Map<Object, Object>> CACHE_MAPVALUEIDTOCODE = new HashMap<>();

    /**
     * Initializes helper cache columnId translation to code values
     * @param initMap the initial mappings values id-code to be used by cache translation
     */
    public static void initializeCacheMapColumnIdToCode(Map<String, Map<Object, Object>> initMap) {
        // Only the outer map is copied. The inner id-to-code maps are shared with the caller, and
        // later cache fills write into them.
        CACHE_MAPVALUEIDTOCODE = new HashMap<>(initMap);
    }

    /**
     * Initializes helper cache columnId translation to code values with contract-pairs initial values
     * @param initContractPairMap the initial mappings values id-code for contract-pair assocs to be used by cache translation
     */
    public static void initializeCacheMapColumnIdToCodeWithContractPair(Map<String, ContractCompliancyHelper.ContractPair> initContractPairMap) {
        // Replaces the whole cache, so entries gathered earlier for any column are dropped.
        CACHE_MAPVALUEIDTOCODE = new HashMap<>();
        for (Map.Entry<String, ContractCompliancyHelper.ContractPair> entry : initContractPairMap.entrySet() ) {
            Map<Object, Object> value = new HashMap<>();
            ContractPair cp = entry.getValue();
            // Each column gets a map with a single entry: the pair's regular value maps to its
            // contract value.
            value.put(cp.getValue(), cp.getContractValue());
            CACHE_MAPVALUEIDTOCODE.put(entry.getKey(), value);
        }
    }

    /*
     * Enums
     */
    /**
     * Component group checked for compliancy: emblem templates or wearer functions
     */
    public enum ComponentGroup {
        ET,
        WF
    }

    /**
     * Class for local linked queried entity to each entity
     */
    public enum Entity {

        /**
         * to be used as column name relation to Contract Emblem Template entity
         */
        EMBLEMTEMPLATE("CONTRACTEMBTEMP"),
        /**
         * to be used as column name relation to Contract Emblem Template Price entity
         */
        EMBLEMTEMPLATEPRICE("CONTRACTEMBTEMPPRICE"),
        /**
         * to be used as column name relation to Contract Emblem Template Line entity
         */
        EMBLEMTEMPLATELINE("CONTRACTEMBTEMPLINE"),
        /**
         * to be used as column name relation to Contract Emblem Template Line Price entity
         */
        EMBLEMTEMPLATELINEPRICE("CONTRACTEMBTEMPLINEPRICE"),
        /**
         * to be used as column name relation to Contract Emblem Template Line Color entity
         */
        EMBROIDERYCOLOR("CONTRACTEMBROIDERYCOLOR"),
        /**
         * to be used as column name relation to Contract Wearer Function entity
         */
        WEARERFUNCTION("CONTRACTWEARERFUNCTION"),
        /**
         * to be used as column name relation to Contract Wearer Default Price value
         */
        DEFAULTWEARERPRICE("CONTRACTDEFWEARERPRICE"),
        /**
         * to be used as column name relation to Contract Standard Inventory entity
         */
        STANDARDINVENTORY("CONTRACTSTDINVENTORY"),
        /**
         * to be used as column name relation to Contract Wearer Default Price value for Standard Inventory
         */
        DEFAULTWEARERINVPRICE("CONTRACTDEFWEARINVPRICE");

        /**
         * Name of the contract entity
         */
        private String contractEntity;

        /**
         * Passing string constants into the enums
         * @param contractEntity name for contract identification in contracts model
         */
        Entity(String contractEntity) {
            this.contractEntity = contractEntity;
        }

        /**
         * @return name of the contract entity
         */
        public String getContractEntity() {
            return contractEntity;
        }
    }

    /*
     * Classes
     */
    /**
     * Class for compare 2 values, of regular and contract versions of entities, generics to cover cases of any classes
     */
    public static class ContractPair<V, CV> {
        private final V value;
        private final CV contractValue;

        /**
         * Construct instance with 2 values to be compared (not, compliancy validated)
         * @param value object used in constructing Customers (regular/contract) entity
         * @param contractValue object used in constructing Customers Contracts (regular/contract) entity
         */
        public ContractPair(V value, CV contractValue) {
            this.value = value;
            this.contractValue = contractValue;
        }

        /**
         * @return regular value
         */
        public V getValue() {
            return value;
        }

        /**
         * @return contract's value
         */
        public CV getContractValue() {
            return contractValue;
        }

        /**
         * modifier hashcode, with value depending on 2 class fields hashcodes (by xor).
         * Necessary when overriding default Object equals()
         * @return hashcode value based on classes fields
         *
         * @see Object#hashCode() Object.hashCode
         */
        @Override
        public int hashCode() {
            // XOR of the two field hashes keeps hashCode consistent with equals, since equal pairs
            // have equal fields. A swapped pair such as (a,b) and (b,a) gets the same hash but is
            // still unequal.
            return (value == null ? 0 : value.hashCode()) ^
                    (contractValue == null ? 0 : contractValue.hashCode());
        }

        /**
         * Modifier equals, will accept another value if it is an instance of same class and with same classes
         *field (value) checked by Object equality (NOT compliancy)
         * @param o object to be compared
         * @return true if o is of same class and with same fields (checked by equality)
         * @see Object#equals(Object) Object.equals
         */
        @Override
        public boolean equals(Object o) {
            // Generic types are erased at runtime, so any ContractPair is accepted here. Equality
            // then rests only on the two fields.
            if (!(o instanceof ContractPair)) {
                return false;
            }
            ContractPair<?, ?> p = (ContractPair<?, ?>) o;
            return Objects.equals(p.getValue(), value) && Objects.equals(p.getContractValue(), contractValue);
        }

        /**
         * modifier toString, to return the string representation of pair object as "(value,contractValue)"
         * @return string representation of the pair object including string values of its fields
         * @see Object#toString() Object.toString
         */
        @Override
        public String toString() {
            return "(" + value + "," + contractValue + ")";
        }

        /**
         * Checks symetry (not compliancy) between regular and contract values of an entity,
         *which can be used as preliminary evaluation of compliancy.
         * @return true if regular and contract values of an entity coincide, according to equality to ech other
         */
        public boolean isSymetric() {
            return Objects.equals(value, contractValue);
        }
    }
    
    /*
     * Methods
     */

    /**
     * Method for viewing if a column is to be filtered out of a query
     * @param columnName name of the column
     * @param columnType type of the column, according to type constants defined in class java.sql.Types
     * @return true if the column is to be filtered out, and false otherwise
     * @see java.sql.Types
     */
    public static boolean filterQueryColumns(String columnName, int columnType) {
        // Bookkeeping columns are never compared, whatever their type.
        if ("SYSTEMUSER_ID".equals(columnName) || "TIMESTAMP".equals(columnName))
            return true;

        // Keep only numeric, varchar, date and timestamp columns
        switch (columnType) {
            case Types.NUMERIC:
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIMESTAMP:
                return false;

            default:
                return true;
        }
    }

    /**
     * Method for casting queried column values to the types used in the compliancy checks
     * @param columnName id of column in comply contract
     * @param columnValue value of column in contract
     * @return casted value of column
     */
    public static Object castColumnValue(String columnName, Object columnValue) {
        // Convert right COLUMNS by comparing columnName with entity BO
        if (columnValue instanceof BigDecimal) {
            // These coded columns become Integer because outputColumnValue and getEmblemTypeDesc
            // cast them to Integer. A BigDecimal left unconverted would fail those casts.
            if (columnName.equals(EMBLEMTYPE)
                    || columnName.equals(STYLECODE)
                    || columnName.equals(ATTACHMENTBY)
                    || columnName.equals(SEASONCHANGEMODE)
                    || columnName.equals(FMCHANGEMODE)) // Convert to int
                return ((BigDecimal) columnValue).intValue();
            else if (columnName.equals(PRICE)) // Convert to double
                return ((BigDecimal) columnValue).doubleValue();
            else if (columnName.equals(SEQUENCENUMBER)) //Convert to long
                return ((BigDecimal) columnValue).longValue();
            else if ((columnName.length() >= 3) && ("_ID".equals(columnName.substring(columnName.length() - 3))))
                return ((BigDecimal) columnValue).longValue();
        }

        // Timestamps are reduced to java.sql.Date so they compare against DATE column values and
        // the Date lists read by findCurrentDateIndex.
        if (columnValue instanceof Timestamp) // Convert  timestamp to date
            return new Date(((Timestamp) columnValue).getTime());


        // Values of any other type, and BigDecimals in columns not listed, pass through unchanged.
        return columnValue;
    }

    /** Return contract table synonim including "C_" as prefix
     * @param columnName column name, which is used to orient to sql table
     * @return column name without its last two characters, prefixed with "C_"
     */
    public static String synonimAsContract(String columnName) {
        // Drop the last two characters and prefix with "C_"
        return "C_" + columnName.substring(0, columnName.length() - 2);
    }

    /** Remove last two chars from sql statement of a query and append a space
     * @param sqlStatement where statement obtained in caller by Query.addQueryColumnCondition.
     * @return sql statement with its last two characters replaced by a single space
     */
    public static String removeLastCharSqlStatement(String sqlStatement) {
        StringBuilder sb = new StringBuilder(sqlStatement);
        // The statement must have at least two characters. For example, "A = 1, " becomes "A = 1
        // ".
        return sb.substring(0, sb.length() - 2).concat(" ");
    }

    /**
     * Find the current date on a list of dates, i.e. the last one that is not after today
     * @param dateList list of dates
     * @return index on list of current active date evaluated with regard to today's date, -1 if none
     */
    public static int findCurrentDateIndex(List<Date> dateList) {
        int currDateIdx = -1;
        for (int i = 0; i< dateList.size(); i++) {
            currDateIdx  = i;
            // The list is expected to be in ascending date order. The loop stops at the first date
            // after today and steps back one index. For example, with [Jan 1, Mar 1, Jun 1] and
            // today Apr 10, it breaks at index 2 and returns 1. If every date has passed, it
            // returns the last index. If the list is empty, or its first date is still in the
            // future, it returns -1.
            if (ABSDateUtils.compareSQLDates(dateList.get(i), Date.valueOf(LocalDate.now())) > 0) {
                currDateIdx = i -1;
                break;
            }
        }
        return currDateIdx;
    }

    /**
     * determines checking type
     * @param cg component group
     * @return true or false according to component group
     */
    private static boolean isUsingEmblemTemplate(ComponentGroup cg) {
        return cg == ComponentGroup.ET;
    }


    /**
     * returns correct column depending on component group in Component Group
     * @param cg component group
     * @return correct column name depending on component group
     */
    public static String entityColumn(ComponentGroup cg) {
        return isUsingEmblemTemplate(cg) ? EMBLEMTEMPLATE : WEARERFUNCTION;
    }

    /**
     * returns correct entity line column depending on component group in Component Group
     * @param cg component group
     * @return correct entity line column name depending on component group
     */
    public static String entityLineColumn(ComponentGroup cg) {
        return isUsingEmblemTemplate(cg) ? EMBLEMTEMPLATELINE : STANDARDINVENTORY;
    }

    /**
     * returns correct entity column label depending on component group in ComponentGroup
     * @param cg component group
     * @return correct entity column label depending on component group
     */
    public static String entityLabel(ComponentGroup cg) {
        return isUsingEmblemTemplate(cg) ? ET : WF;
    }

    /**
     * returns correct entity line column label depending on component group in ComponentGroup
     * @param cg component group
     * @return correct entity line column label depending on component group
     */
    public static String entityLineLabel(ComponentGroup cg) {
        return isUsingEmblemTemplate(cg) ? ET_LINE : WF_LINE;
    }

    /**
     * returns entity list representation
     * @param entityLabel entity label
     * @param entityList entity List
     * @return entity list representation
     */
    public static String outputEntityList(String entityLabel, List entityList) {
        // Each map entry in the list output starts on a new indented line.
        return String.format(">> [ %s ] ", entityLabel) + entityList.toString().replace("{", "\n\t{");
    }


    /**
     * Returns compared pairs (i.e. value and contract value) for entity and entity-line ids.
     * @param compliancyMap map of columns description from queried contract and list of values per each
     *                      entity (entity, entity line, price, fabrics, etc)
     * @param cg component group
     * @return compared pairs (i.e. value and contract value) for entity and entity-line ids,
     *         labelled according to given cg, i.e. ET/ETLine or WFUNCT/WFUNCTLine; null if map or cg is null
     */
    public static String outputColumnId(Map<String, ContractPair> compliancyMap, ComponentGroup cg) {
        // Returns null rather than throwing when map or group is missing.
        if (compliancyMap == null || cg == null) return null;

        String entityLabel = entityLabel(cg);
        String entityLineLabel = entityLineLabel(cg);
        // The entity column must be present, or this dereferences null. The line part is optional.
        return DELIMITATOR +
                outputColumnContractPair(entityLabel, compliancyMap.get(entityColumn(cg)).getValue(), compliancyMap.get(entityColumn(cg)).getContractValue())
                + (compliancyMap.get(entityLineColumn(cg)) != null ? DELIMITATOR +
                outputColumnContractPair(entityLineLabel, compliancyMap.get(entityLineColumn(cg)).getValue(), compliancyMap.get(entityLineColumn(cg)).getContractValue())
                : "");
    }

    /**
     * Outputs pair (value and contract value) for given column
     * @param column column name
     * @param value object value
     * @param contractValue contract object value
     * @return column name followed by the pair (value and contract value)
     */
    public static String outputColumnContractPair(String column, Object value, Object contractValue) {
        return (column) + " " + new ContractPair<>(value, contractValue);
    }

    /**
     * returns contract entity and entity line code for given compliancy details
     * @param cg component group
     * @param compliancyMap map of columns description from queried contract and list of values per each
     *                      entity (entity, entity line, price, fabrics, etc)
     * @return contract entity and entity line code for given compliancy details
     */
    public static String outputColumnCode(ComponentGroup cg, Map<String, ContractPair> compliancyMap) {
        if (compliancyMap == null || cg == null) return null;

        String result = appendColumnValueForCode(cg, compliancyMap);
        // Line details are added only when a line column is present. A parent-only map yields just
        // the entity code.
        if (compliancyMap.get(entityLineColumn(cg)) != null) {
            boolean lineIdNotExists = lineIdNotExists(cg, compliancyMap);
            result += appendColumnValueForEmblemType(cg, compliancyMap, lineIdNotExists);
            result +=  appendColumnValueForProductId(cg, compliancyMap, lineIdNotExists);
        }
        return result;
    }

    private static String appendColumnValueForCode(ComponentGroup cg, Map<String, ContractPair> compliancyMap) {
        String entityLabel = entityLabel(cg);
        ContractPair entityCode = compliancyMap.get(CODE);
        // A map without CODE still produces a segment, with an empty value.
        return DELIMITATOR + outputColumnValue(cg, entityLabel, entityCode != null ? entityCode.getValue() : "", false);
    }

    private static String appendColumnValueForEmblemType(ComponentGroup cg, Map<String, ContractPair> compliancyMap, boolean lineIdNotExists) {
        String emblemTypeColumnValue = "";
        if (isUsingEmblemTemplate(cg)) {
            String entityLineLabel = entityLineLabel(cg);
            // When the regular line is missing, its values are absent, so the contract value is
            // shown instead. Both EMBLEMTYPE and PRODUCT_ID must already be present, as set by
            // linkToParentEntityLine.
            Object emblemTypeValue = lineIdNotExists ?
                    compliancyMap.get(EMBLEMTYPE).getContractValue() : compliancyMap.get(EMBLEMTYPE).getValue();
            emblemTypeColumnValue = DELIMITATOR + outputColumnValue(
                    cg, entityLineLabel, getEmblemTypeDesc(((Integer)emblemTypeValue)), false);
        }
        return emblemTypeColumnValue;
    }

    private static String appendColumnValueForProductId(ComponentGroup cg, Map<String, ContractPair> compliancyMap, boolean lineIdNotExists) {
        Object productIdValue = lineIdNotExists ?
                compliancyMap.get(PRODUCT_ID).getContractValue() : compliancyMap.get(PRODUCT_ID).getValue();
        String outputColumnValueProductCode = outputColumnValue(cg, PRODUCT_ID, productIdValue, false);
        // Keeps only the text after "=", dropping the column or table label. If there is no "=",
        // indexOf gives -1 and the whole string is kept. Emblem templates continue the emblem-type
        // part with a comma. Wearer functions start a new " / " segment.
        return (isUsingEmblemTemplate(cg) ? ", " : DELIMITATOR)
                + outputColumnValueProductCode.substring(outputColumnValueProductCode.indexOf("=") + 1);
    }

    private static String getEmblemTypeDesc(int emblemType) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
        switch (emblemType) {
            case 1: return res.getString("rbCompany");
            case 2: return res.getString("rbName");
            case 3: return res.getString("rbOther");
            case 4: return res.getString("rbTitle");
            default:
                // Codes outside the known range are shown as "<NULL>" rather than failing. The
                // same rule holds in the three lookups below.
                return "<NULL>";
        }
    }

    private static String getStyleCodeDesc(int styleCode) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
        switch (styleCode) {
            case 0: return res.getString("lblNotApplicable");
            case 1: return res.getString("lblStyleCodeEmblem");
            case 2: return res.getString("lblStyleCodeDirectEmbroidery");
            case 3: return res.getString("lblStyleCodeScreenPrint");
            default:
                return "<NULL>";
        }
    }

    private static String getAttachmentByDesc(int attachmentBy) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
        switch (attachmentBy) {
            case 0: return res.getString("lblUnknown");
            case 1: return res.getString("lblLocal_stockroom");
            case 2: return res.getString("lblCentral_stockroom");
            case 3: return res.getString("lblSupplier");
            case 4: return res.getString("lblStocked");
            default:
                return "<NULL>";
        }
    }

    private static String getChangeModeDesc(int seasonChangeMode) {
        ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
        switch (seasonChangeMode) {
            case 0: return res.getString("lblDefault");
            case 1: return res.getString("lblFixed");
            default:
                return "<NULL>";
        }
    }

    /**
     * Generates column value representation for given column, with id columns converted to codes, according to MAP_COLUMN_ID_TO_CODE
     * @param cg component group
     * @param column column name
     * @param value object value
     * @param capitalize decides if string will be graphically capitalized, or not
     * @return given column's code with regard to name, value and capitalize decision
     */
    public static String outputColumnValue(ComponentGroup cg, String column, Object value, boolean capitalize) {
        // A missing regular line is checked before the casts below. The sentinel value is then
        // never treated as a coded value or an id to translate.
        if (lineIdNotExists(cg, column, value))
            return "<Missing Customer line>";

        if (column.equals(EMBLEMTYPE)) {
            value = getEmblemTypeDesc(((Integer)value));
        } else if (column.equals(STYLECODE)) {
            value = getStyleCodeDesc(((Integer)value));
        } else if (column.equals(ATTACHMENTBY)) {
            value = getAttachmentByDesc(((Integer)value));
        } else if (column.equals(SEASONCHANGEMODE) || column.equals(FMCHANGEMODE)) {
            value = getChangeModeDesc(((Integer)value));
        } else {
            // Replace id value by its code and column name by the referenced table
            if (MAP_COLUMN_ID_TO_CODE.containsKey(column)) {
                // The dot is wrapped in a character class because split takes a regex, where a
                // bare "." would match every character. Every entry of MAP_COLUMN_ID_TO_CODE has
                // exactly three parts: table, code column, id column.
                String [] metaMap = MAP_COLUMN_ID_TO_CODE.get(column).split("[" + DOT + "]");
                value = mapValueIdToCode(column, value, metaMap);
                // The column label is replaced by the referenced table name, so "TEXTCOLOR_ID" is
                // shown as "COLOR". CONTRACTEMBTEMP is shown as "EmbTemp" instead.
                column = ("CONTRACTEMBTEMP".equals(metaMap[0]) ? "EmbTemp" : metaMap[0]);
            }
        }
        return (capitalize ? StringUtils.capitalize(column.toLowerCase()) : column ) + "=" + value;
    }

    /**
     * Maps id to code for given column with its corresponding value, with help of MAP_COLUMN_ID_TO_CODE
     * and caching engine CACHE_MAPVALUEIDTOCODE
     * @param idColumn id column representing an entity field that originally keeps its id and not value
     * @param idValue id value
     * @param metaMap an array containing [0] -> TABLE, [1] -> VALUE, [2] -> ID, for given given column
     * @return value for given id
     */
    private static Object mapValueIdToCode(String idColumn, Object idValue, String[] metaMap) {
        checkoutCache(idColumn);
        Map<Object, Object> valueMap = getCacheValueMap(idColumn, idValue, metaMap);
        // Returns null when the lookup threw. In that case nothing was stored for idValue, so the
        // next call queries again.
        return valueMap.get(idValue);
    }

    /**
     * Assures caching CACHE_MAPVALUEIDTOCODE holds a (possibly empty) id-value map for idColumn
     * @param idColumn id column used in caching id-value references for idColumn
     */
    private static void checkoutCache(String idColumn) {
        // Ensures the per-column map exists. Without it, getCacheValueMap would call containsKey
        // on null the first time a column is seen.
        CACHE_MAPVALUEIDTOCODE.computeIfAbsent(idColumn, idc -> new HashMap<>());
    }

    /**
     * Returns caching engine CACHE_MAPVALUEIDTOCODE's id-value map for idColumn, looking up the code
     * via HelperService when the cache holds no entry for idValue yet
     * @param idColumn id column to be used for caching id-value
     * @param idValue id value
     * @param metaMap an array denoting table-value-id per each id
     * @return id-value pairs in idColumn cache
     */
    private static Map<Object, Object> getCacheValueMap(String idColumn, Object idValue, String[] metaMap) {
        Map<Object, Object> valueMap = CACHE_MAPVALUEIDTOCODE.get(idColumn);
        // An entry holding null still counts as present, so a lookup that returned no code is not
        // repeated.
        if (!valueMap.containsKey(idValue)) {
            try {
                // The cache is filled lazily, one id per query. Later calls for the same column
                // and id are answered from memory.
                Object codeValue = HelperService.getObjectByCode(metaMap[0], metaMap[1], 1,
                        new String[]{metaMap[2]}, new Object[]{idValue});
                valueMap.put(idValue, codeValue);
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }
        return valueMap;
    }


    /**
     * determines if 2 components or specific components are matching each other with business logic and as well as specified compliance list and component group
     * @param compliancyList list of available column names in DB contract
     * @param cg component group
     * @return true if  2 components or specific components match each other, otherwise false
     */
    public static boolean isCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList, ComponentGroup cg) {
        // No failure text is collected. Failures are only logged.
        return isCompliant(compliancyList, cg, null);
    }

    /**
     * determines if 2 components or specific components are matching each other with business logic and as well as specified compliance list and component group
     * @param compliancyList list of available column names in DB contract
     * @param cg component group
     * @param compliancyFailedOutput collects the description of the first failed item, may be null
     * @return true if  2 components or specific components match each other, otherwise false
     */
    public static boolean isCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList, ComponentGroup cg, StringBuilder compliancyFailedOutput) {
        // An empty list is compliant.
        for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : compliancyList) {
            // A missing regular line fails the whole check at once. Its column values would not be
            // meaningful to compare.
            if (lineIdNotExists(cg, compliancyMap)) {
                outputCompliancyFailed(entityLineColumn(cg), compliancyMap, cg, compliancyFailedOutput);
                return false;
            }
            for (String column : compliancyMap.keySet()) {
                // The entity and entity-line id columns hold different ids in the two models, so
                // they are excluded. Every other column must be equal on both sides. The first
                // mismatch stops the scan.
                if (!entityColumn(cg).equals(column) && !entityLineColumn(cg).equals(column)
                        && !compliancyMap.get(column).isSymetric()) {
                    outputCompliancyFailed(column, compliancyMap, cg, compliancyFailedOutput);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * determines if the regular entity line of the compliancy map is missing
     * @param cg component group
     * @param compliancyMap map of available column names in DB contract
     * @return true if the entity line id equals ID_NOT_EXISTS, otherwise false
     */
    private static boolean lineIdNotExists(ComponentGroup cg, Map<String, ContractCompliancyHelper.ContractPair> compliancyMap) {
        String entityLineColumn = entityLineColumn(cg);
        if (compliancyMap.get(entityLineColumn) != null) {
            return lineIdNotExists(cg, entityLineColumn, compliancyMap.get(entityLineColumn).getValue());
        }
        return false;

    }
    /**
     * determines if the given value denotes a missing entity line
     * @param cg component group
     * @param column column name
     * @param value column value
     * @return true if column is the entity line column and value equals ID_NOT_EXISTS, otherwise false
     */
    private static boolean lineIdNotExists(ComponentGroup cg, String column, Object value) {
        // Only a Long equal to -1 counts as missing. The same value held as an Integer or
        // BigDecimal does not match, which is why castColumnValue turns "_ID" columns into long.
        return (column.equals(entityLineColumn(cg))) && (value instanceof Long) && ((long)value == ID_NOT_EXISTS);
    }

    /**
     * Collects text of compliancy failed items as output StringBuilder, and as well as logs it .
     * @param column column id/name of compliancy failed item
     * @param compliancyMap map of available column names in DB contract
     * @param cg component group
     * @param compliancyFailedOutput list of items and their compliancy
     */
    private static void outputCompliancyFailed(String column, Map<String, ContractCompliancyHelper.ContractPair> compliancyMap,
                                               ComponentGroup cg, StringBuilder compliancyFailedOutput) {
        outputCompliancyFailed(column, compliancyMap.get(column).getValue(), compliancyMap.get(column).getContractValue(),
                cg,
                compliancyMap, compliancyFailedOutput);
    }

    /**
     * links entities and entity-line to each other, from compliancy map cg based on parent
     * @param cg component group
     * @param child details of a line component
     * @param parent details of a parent component
     */
    public static void linkToParentEntity(ComponentGroup cg, Map<String, ContractCompliancyHelper.ContractPair> child,
                                        Map<String, ContractCompliancyHelper.ContractPair> parent) {
        // Keep link to parent regular entity of contract entity
        String entityColumn = entityColumn(cg);
        // The parent's pair is shared by reference. If the parent has no such key, null is stored.
        child.put(entityColumn, parent.get(entityColumn));
        child.put(CODE, parent.get(CODE));

    }

    /**
     * links entities and entity-line to each other, building on entty line compliancy map cg based on parent
     * @param cg component group
     * @param child details of a line component
     * @param parent details of a parent component
     */
    public static void linkToParentEntityLine(ComponentGroup cg, Map<String, ContractCompliancyHelper.ContractPair> child,
                                       Map<String, ContractCompliancyHelper.ContractPair> parent) {
        // The parent entity is linked first, then the line, so a line map carries both levels of
        // ids, CODE, and the fields that outputColumnCode needs.
        linkToParentEntity(cg, child, parent); // Keep parent entity reference

        // Keep link to parent regular entity line and contract entity column
        String entityColumn = entityLineColumn(cg);
        child.put(entityColumn, parent.get(entityColumn));

        // Required for comparing regular entity line for any contract entity type (emb temp or emb temp line) and their components in contract and
        // consumer entities
        if (isUsingEmblemTemplate(cg)) {
            // EMBLEMTYPE exists only for emblem template lines. PRODUCT_ID is copied for both
            // groups.
            child.put(ContractCompliancyHelper.EMBLEMTYPE, parent.get(ContractCompliancyHelper.EMBLEMTYPE));
        }
        child.put(ContractCompliancyHelper.PRODUCT_ID, parent.get(ContractCompliancyHelper.PRODUCT_ID));

    }

    /**
     * determines if the current date price of regular and contract entities is the same
     * @param compliancyList list of available column names in DB contract
     * @param cg component group
     * @param compliancyFailedOutput list of items and their compliancy
     * @return true if current date actual price is compliant, otherwise false
     */
    public static boolean isPriceCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList,
                                            ComponentGroup cg,
                                            StringBuilder compliancyFailedOutput) {
        for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : compliancyList) {
            // PRICE and STARTDATE hold parallel lists on each side. The index found from the dates
            // selects the price.
            List<Double> priceValues = (List<Double>)compliancyMap.get(ContractCompliancyHelper.PRICE).getValue();
            List<Double> priceContractValues = (List<Double>)compliancyMap.get(ContractCompliancyHelper.PRICE).getContractValue();
            int currPriceIdx = findCurrentDateIndex((List<Date>) compliancyMap.get(ContractCompliancyHelper.STARTDATE).getValue());
            int currContractPriceIdx = findCurrentDateIndex((List<Date>) compliancyMap.get(ContractCompliancyHelper.STARTDATE).getContractValue());
            // Exactly one side has a price in effect today, so the pair is not compliant. When
            // neither side has one, the pair passes.
            if ((currPriceIdx != -1 && currContractPriceIdx == -1) || (currPriceIdx == -1 && currContractPriceIdx != -1)) {
                outputCompliancyFailed(ContractCompliancyHelper.PRICE,
                        (currPriceIdx != -1 ? priceValues.get(currPriceIdx) : "null"),
                        (currContractPriceIdx != -1 ? priceContractValues.get(currContractPriceIdx) : "null"), cg,
                        compliancyMap, compliancyFailedOutput);
                return false;
            }
            // Prices are compared as exact doubles. They come from BigDecimal via castColumnValue,
            // so the same stored price gives the same double.
            if (currPriceIdx != -1 && currContractPriceIdx != -1
                    && priceValues.get(currPriceIdx).doubleValue() != priceContractValues.get(currContractPriceIdx).doubleValue()) {
                outputCompliancyFailed(ContractCompliancyHelper.PRICE, priceValues.get(currPriceIdx),
                        priceContractValues.get(currContractPriceIdx),
                        cg,
                        compliancyMap, compliancyFailedOutput);
                return false;
            }

        }

        return true;
    }

    /**
     * determines if the current date price of regular and contract entities is the same
     * @param compliancyList list of available column names in DB contract
     * @param cg component group
     * @return true if current date actual price is compliant, otherwise false
     */
    public static boolean isPriceCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList, ComponentGroup cg) {
        return isPriceCompliant(compliancyList, cg, null);
    }

    /**
     * determines employed color id for embroidery is compliant
     * @param compliancyList list of available column names in DB contract
     * @param compliancyFailedOutput list of items and their compliancy
     * @return true if other columns and embroidery colors are compliant, otherwise false
     */
    public static boolean isEmbroideryColorCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList,
                                                     StringBuilder compliancyFailedOutput) {

        // First validate other columns
        if (!isCompliant(compliancyList, ComponentGroup.ET, compliancyFailedOutput))
            return false;

        for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : compliancyList) {
            // Now validate embroidery colors
            List<Long> colorIdValues = (List<Long>) compliancyMap.get(ContractCompliancyHelper.COLORID).getValue();
            List<Long> colorIdContractValues = (List<Long>) compliancyMap.get(ContractCompliancyHelper.COLORID).getContractValue();
            // The regular list's size drives the loop, so the contract list must be at least as
            // long. Colors are compared position by position, so order matters.
            for (int i = 0; i < colorIdValues.size(); i++) {
                if (colorIdValues.get(i).longValue() != colorIdContractValues.get(i).longValue()) {
                    outputCompliancyFailed(ContractCompliancyHelper.COLORID, colorIdValues.get(i),
                            colorIdContractValues.get(i), null, null, compliancyFailedOutput);
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * determines employed color id for embroidery is compliant
     * @param compliancyList list of available column names in DB contract
     * @return true if other columns and embroidery colors are compliant, otherwise false
     */
    public static boolean isEmbroideryColorCompliant(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyList) {
        return isEmbroideryColorCompliant(compliancyList, null);
    }

    /**
     * Prepare and collects (in StringBuilder compliancyFailedOutput) an item that was compliancy-failed
     * @param column column id/name of compliancy failed item
     * @param value value of compliancy failed item
     * @param contractValue value of contractualized corresponding item
     * @param cg component group
     * @param compliancyMap map with available values in contract for all items
     * @param compliancyFailedOutput list of items and their compliancy
     * @see ContractCompliancyHelper#outputColumnValue(ComponentGroup, String, Object, boolean) outputColumnValue
     */
    private static void outputCompliancyFailed(String column, Object value, Object contractValue, ComponentGroup cg,
                                               Map<String, ContractCompliancyHelper.ContractPair> compliancyMap, StringBuilder compliancyFailedOutput) {
        // A null builder means only the debug log is written.
        if (compliancyFailedOutput != null) {
            // The column name is capitalized for user-facing text, followed by the entity and line
            // codes.
            final String compliancyFailedString = outputColumnValue(cg, column, value,true) + outputColumnCode(cg, compliancyMap);
            compliancyFailedOutput.append(compliancyFailedString);
        }

        logCompliancyFailed(column, value, contractValue, cg, compliancyMap);

    }

    /**
     * logs a compliancy failed item at debug level
     * @param column column id/name of compliancy failed item
     * @param value value of compliancy failed item
     * @param contractValue value of contractualized corresponding item
     * @param cg component group
     * @param compliancyMap map with available values in contract for all items
     * @see ContractCompliancyHelper#outputColumnId(Map, ComponentGroup) outputColumnId
     */
    private static void logCompliancyFailed(String column, Object value, Object contractValue, ComponentGroup cg, Map<String, ContractCompliancyHelper.ContractPair> compliancyMap) {
        final String compliancyFailedLogString = outputColumnContractPair(column, value, contractValue) + outputColumnId(compliancyMap, cg);
        // Logged at debug level only, with raw regular and contract values and ids rather than
        // codes.
        logger.debug(COMPLIED_FAILED + compliancyFailedLogString);
    }

}
