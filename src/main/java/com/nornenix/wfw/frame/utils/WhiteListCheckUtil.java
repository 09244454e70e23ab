/*
 * Reads two configured fields out of a parsed JSON document and compares date strings written in
 * different formats. A static table maps a document type code to the field names to read. getData
 * looks up those names, uses parseObject to flatten the JSON into a list of nested objects that
 * hold string values, and scans that list until both fields are found. It returns them under the
 * fixed output keys shxydm and billdate. compareDate works on its own: it reshapes its second
 * string to the format of its first and reports whether the first date is on or after the second.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static and the only state is the lookup table, which is filled at class load.
 * Callers use the methods directly and no instance setup or call order is needed.
 */
public class WhiteListCheckUtil {

    /**
     * Maps a type code to a string of the form firstKey##secondKey. firstKey names the field
     * copied to shxydm, and secondKey names the field copied to billdate. If secondKey holds a
     * semicolon, it lists a year field and then a month field. getData splits on ## and reads
     * index 1 without a check, so every value must contain that separator or the lookup throws
     * ArrayIndexOutOfBoundsException. The map is written only in the static block below and only
     * read afterwards.
     */
    private static Map<String, String> map = new HashMap<>();

    static {
        // Keys are compared exactly and case-sensitively with the invoiceType passed to getData. A
        // type with no entry here makes getData return both output keys as empty strings.
        map.put("atr_issuer", "UnifiedSocialCreditCodeOfPurchaser##IssueDate");
        // The second part is a single field name, so getData copies that field's value to billdate
        // unchanged. It is not reformatted into the year-month shape built for the two-part entry.
        map.put("einv_spcl_receiver", "SellerIdNum##RequestTime");
        map.put("rai_issuer", "UnifiedSocialCreditCodeOfPurchaser##DateOfIssue");
        // This is the only entry whose second part has two names joined by a semicolon. It sends
        // getData into the branch that joins a year field and a month field, for example year
        // 2022年 and month 04月 giving billdate 202204.
        map.put("bkrs", "CustomerSettlementBankAccount##YearOfBankReconciliationStatement;MonthOfBankReconciliationStatement");
        map.put("bker_issuer", "IdentificationCodeOfIssuer##IssueDate");
        // This entry and the next use the same pair of field names under different type codes.
        // Lookup is by type, so the repeated value has no effect on either entry.
        map.put("inv_spcl_issuer", "TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfSeller##DateOfIssue");
        map.put("inv_ord_issuer", "TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfSeller##DateOfIssue");
    }

    /**
     * Builds a new result object with keys shxydm and billdate. The values come from the first
     * objects in data that carry the configured fields, or are empty strings when the type is
     * unknown or a field is never found. data must be non-null, because parseObject walks its key
     * set at once. The values are copied as stored in the JSON, so a numeric field comes back as a
     * number, not text.
     */
    public static JSONObject getData(String invoiceType, JSONObject data) {
        // The defaults are written before the type check. That way the unknown-type return and a
        // search that finds nothing both give callers the same two keys, without a null check.
        JSONObject object = new JSONObject();
        object.put("shxydm", "");
        object.put("billdate", "");
        // An unknown type returns right away and never touches data, so a null data only fails for
        // listed types.
        if (!map.containsKey(invoiceType)) {
            return object;
        } else {
            // The map lookup cannot return null here, because containsKey has just confirmed the
            // key. That holds only because no entry is ever stored with a null value.
            String v = map.get(invoiceType);
            // For the bkrs entry this gives CustomerSettlementBankAccount at index 0 and the
            // year;month pair at index 1. For every other entry index 1 is a single field name.
            String[] str = v.split("##");
            String key1 = str[0];
            String key2 = str[1];
            // A plain field name splits into one element and a year;month pair into two. That
            // length alone chooses between the two date branches in the loop below.
            String[] key2str = key2.split(";");
            // These flags record whether each output value has been set. The scan stops only once
            // both are true, so a field that never appears makes the loop visit every collected
            // object.
            boolean flg1 = false;
            boolean flg2 = false;

            // Filled by parseObject with every object in data, at any depth through nested
            // objects, that has at least one direct String value. Objects inside JSON arrays are
            // not collected, so the configured fields must sit in plain nested objects. The array
            // is created fresh on each call, so nothing carries over between calls.
            JSONArray ary = new JSONArray();
            //遍历获取提取到的jsonObject
            parseObject(data, ary);

            // Objects are visited in the order parseObject added them, which follows the key
            // iteration order of each JSONObject, not the textual order of the source JSON.
            // Finding the first field does not stop the scan by itself. If billdate is still
            // unset, a later object that also holds key1 overwrites shxydm.
            for (int j = 0; j < ary.size(); j++) {
                JSONObject jsonObject = ary.getJSONObject(j);
                // This checks only for the key, not for a non-empty value. An empty string stored
                // under key1 still counts as found and ends the search for that field.
                if (jsonObject.containsKey(key1)) {
                    // Stores the raw value returned by get. Whatever type the parsed JSON held for
                    // this field is passed through to the caller unchanged.
                    object.put("shxydm", jsonObject.get(key1));
                    flg1 = true;
                }
                // Year-plus-month entry. In this branch billdate is written on every visited
                // object, even when that object lacks the year field.
                if (key2str.length == 2) {
                    // These start empty, so an object without the year field writes an empty
                    // billdate instead of keeping a value from a previous iteration.
                    String year = "";
                    String month = "";
                    // Only the year key's presence is tested. The month field is then read from
                    // the same object without its own check, and its value is passed straight to
                    // Convert.toReadStr.
                    if (jsonObject.containsKey(key2str[0])) {
                        // Removes the 年 and 月 suffix characters that the sample data attaches to
                        // these values. For example, 2022年 becomes 2022 and 04月 becomes 04, and
                        // any other text is kept as it is.
                        year = Convert.toReadStr(jsonObject.get(key2str[0])).replace("年", "");
                        month = Convert.toReadStr(jsonObject.get(key2str[1])).replace("月", "");
                    }
                    // The two parts are joined with no separator, so 2022 and 04 give 202204. That
                    // six-character year-month form is the one compareDate parses with the yyyyMM
                    // pattern when it arrives as the first argument. A month stored without a
                    // leading zero would produce a five-character result instead.
                    object.put("billdate", year + month);
                    // flg2 is set whether or not the year field was present. With the two-part
                    // entry, the loop therefore stops at the first object where key1 has been seen
                    // in that object or an earlier one. billdate holds what that stopping object
                    // produced. In the sample, the data object holds both the account field and
                    // the year and month fields, so billdate ends up 202204 whichever object comes
                    // first.
                    flg2 = true;
                } else {
                    // Single-name entry: billdate is set only when the object actually has the
                    // field. An earlier hit is therefore never erased by a later object that lacks
                    // it, though a later object that has the field replaces it.
                    if (jsonObject.containsKey(key2)) {
                        // Like shxydm, the date is copied in its stored form, for example a dashed
                        // date string, with no reformatting.
                        object.put("billdate", jsonObject.get(key2));
                        flg2 = true;
                    }
                }
                // Both flags stay true once set, so the first iteration at which both hold ends
                // the scan. Objects after that point are never examined.
                if (flg1 && flg2) {
                    break;
                }
            }
            // The same object built at the top is returned, now holding any values found. Keys
            // whose field was never found keep their empty strings.
            return object;
        }
    }

    /**
     * Returns true when the date in s1 is the same as or later than the date in s2. It returns
     * false when either string is empty, when s1 is earlier, or when parsing fails. s1 sets the
     * format: a dashed yyyy-MM-dd date, or a six-character yyyyMM year-month, in which case s2 is
     * reduced to the same year-month form before comparing.
     */
    public static boolean compareDate(String s1, String s2) {
        // The emptiness test is delegated to Convert.isNullOrEmpty. A result of false therefore
        // does not tell callers whether the input was missing, unparseable or simply earlier.
        if (Convert.isNullOrEmpty(s1) || Convert.isNullOrEmpty(s2)) {
            return false;
        }
        // Declared outside the try so that both parsed dates stay usable after the catch block has
        // handled a failed parse.
        Date d1 = null;
        Date d2 = null;
        // The dashed full-date pattern is the default. It stays in force for every s1 except one
        // of exactly six characters.
        String pattern = "yyyy-MM-dd";
        // When s1 contains a dash, s2 is kept as it is. Otherwise every dash is removed from s2 so
        // it lines up with an undashed s1: 2021-06-05 becomes 20210605.
        if (s1.contains("-")) {
            pattern = "yyyy-MM-dd";
        } else {
            s2 = s2.replace("-", "");
        }
        // A six-character s1 is read as year plus month. s2 is then cut to its first six
        // characters so that only its year and month count. An s2 shorter than six characters at
        // this point makes substring throw StringIndexOutOfBoundsException, which the catch below
        // does not handle.
        if (s1.length() == 6) {
            pattern = "yyyyMM";
            // Worked example from main: s1 202106 has no dash, so s2 2021-06-05 first becomes
            // 20210605 and is then cut to 202106. Both strings are then parsed as June 2021.
            s2 = s2.substring(0, 6);
        }
        // Two new formatters are built on every call, so no SimpleDateFormat instance is shared
        // between calls or threads. Both use the same pattern, so s1 and s2 are always read the
        // same way.
        SimpleDateFormat wzqdate = new SimpleDateFormat(pattern);
        SimpleDateFormat cldate = new SimpleDateFormat(pattern);
        try {
            // DateFormat.parse needs the pattern to match from the start of the string, but it may
            // stop before the end. Text after a matched date, such as a time part after
            // yyyy-MM-dd, is ignored instead of being rejected.
            d1 = wzqdate.parse(s1);
            d2 = cldate.parse(s2);
        } catch (ParseException e) {
            // A string that does not fit the pattern ends here. The stack trace goes to standard
            // error and the method reports false, the same answer it gives for an earlier s1.
            e.printStackTrace();
            return false;
        }
        // Prints both parsed dates to standard output through Convert.formatDate on every
        // successful comparison, before the result is computed.
        System.out.println(Convert.formatDate(d1));
        System.out.println(Convert.formatDate(d2));
        // Dates parsed without time fields fall at midnight in the default time zone, and with
        // yyyyMM the day defaults to the first. In the example both sides are 1 June 2021, so
        // compareTo gives 0.
        int i = d1.compareTo(d2);
        // A negative result means s1 is earlier and gives false. Zero or positive gives true, so
        // equal dates count as not earlier, and the example returns true.
        return (i < 0) ? false : true;
    }

    /**
     * Adds to res each JSONObject that has at least one direct String value, starting with json
     * itself and following nested JSONObject values to any depth. An object whose direct values
     * are only numbers, booleans, arrays or nested objects is walked through but not added. Values
     * inside JSONArray elements are not visited at all. Objects are added by reference, so getData
     * reads the live objects from data.
     */
    public static void parseObject(JSONObject json, JSONArray res) {
        // A marker for the object handled by this call. Once it is set, further String values in
        // the same object do not add it a second time, so each visited object appears in res at
        // most once.
        JSONObject jsonObject = null;
        // The traversal order is whatever json.keySet yields. That order decides both the order of
        // entries in res and which object getData reaches first.
        for (Iterator iterator = json.keySet()
                .iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            Object value = json.get(key);
            // Only an actual String counts. An object whose text-like fields were parsed as
            // numbers is not collected unless it has some other String entry.
            if (value instanceof String) {
                // The add happens when the first String value is reached, not when the object is
                // entered. If a nested-object key comes before any string key, the child is added
                // before its parent.
                if (jsonObject == null) {
                    jsonObject = json;
                    res.add(jsonObject);
                }
            } else if (value instanceof JSONObject) {
                // Recursion depth equals the nesting depth of objects in the document. Each level
                // gets its own marker, so a child is added independently of whether its parent
                // was.
                parseObject(json.getJSONObject(key), res);
            }
        }
    }

    /**
     * Runs both methods on fixed inputs. The result of getData is discarded, so the visible output
     * is the two dates printed inside compareDate followed by its boolean result.
     */
    public static void main(String[] args) {
        // Sample bank statement document of type bkrs. The top level holds string fields and a
        // nested data object. That data object holds the account field and the year and month
        // fields the bkrs entry names. Its line items sit in a JSON array, which parseObject does
        // not enter.
        String json = "{\r\n" + 
                "    \"certResult\": false,\r\n" + 
                "    \"certResultMsg\": \"签章人证书无效:证书链验证失败\",\r\n" + 
                "    \"data\": {\r\n" + 
                "        \"IdentificationCodeOfIssuer\": \"00102100099996\",\r\n" + 
                "        \"NumberOfBankBranch\": \"02002352\",\r\n" + 
                "        \"Currency\": \"CNY\",\r\n" + 
                "        \"CustomerSettlementBankAccount\": \"0200000000000000000\",\r\n" + 
                "        \"NameOfCustomerAccount\": \"示例客户单位\",\r\n" + 
                "        \"CodeOfBankCustomer\": \"\",\r\n" + 
                "        \"YearOfBankReconciliationStatement\": \"2022年\",\r\n" + 
                "        \"MonthOfBankReconciliationStatement\": \"04月\",\r\n" + 
                "        \"PrintTimes\": \"1\",\r\n" + 
                "        \"PrintDate\": \"2022-04-14\",\r\n" + 
                "        \"InformationOfReconcileDetailsTuple\": [\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-07\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"代收\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"106600\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5516943.01\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200003319210012603\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国联合网络通信有限公司北京市分公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"18:15:52\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22097000006\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-07\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"委收\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"1782130\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5499121.71\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200049219022523842\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国电信股份有限公司北京分公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"18:15:52\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22097000007\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"跨行收报\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"2022年04月话费\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"198500\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5497136.71\",\r\n" + 
                "                \"TransactionCode\": \"52719\",\r\n" + 
                "                \"AccountOfCounterparty\": \"11001029300053000028\",\r\n" + 
                "                \"NameOfCounterparty\": \"中共中央办公厅通信局\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00023\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"10:24:53\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000001\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"21409\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5496922.62\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000001\",\r\n" + 
                "                \"NameOfCounterparty\": \"赵一\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"10:48:25\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000002\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"600000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5490922.62\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000002\",\r\n" + 
                "                \"NameOfCounterparty\": \"钱二\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:25:27\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000003\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"480000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5486122.62\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200 0000 0000 0000 003\",\r\n" + 
                "                \"NameOfCounterparty\": \"孙三\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:25:28\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000004\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"17060\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5485952.02\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000005\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"82107\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5485130.95\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000006\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"13390\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484997.05\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000007\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"21320\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484783.85\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000008\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"6069\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484723.16\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000009\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"16000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484563.16\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000010\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"5800\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484505.16\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000011\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-08\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"代理业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"移动\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"23800\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"5484267.16\",\r\n" + 
                "                \"TransactionCode\": \"70173\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200000509054101278\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国移动通信集团北京有限公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00001\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"19:09:19\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22098000012\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"银税业务\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"代理国库税收收缴\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"413009697\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"1354170.19\",\r\n" + 
                "                \"TransactionCode\": \"00727\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200099811200310068\",\r\n" + 
                "                \"NameOfCounterparty\": \"待报解预算收入\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00038\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"08:48:21\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000001\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"98600\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"1353184.19\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000004\",\r\n" + 
                "                \"NameOfCounterparty\": \"周四\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"09:27:50\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000002\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"400000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"1349184.19\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000005\",\r\n" + 
                "                \"NameOfCounterparty\": \"郑五\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"09:27:52\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000003\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"20000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"1348984.19\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000004\",\r\n" + 
                "                \"NameOfCounterparty\": \"周四\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"09:27:56\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000004\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"392000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"1345064.19\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000004\",\r\n" + 
                "                \"NameOfCounterparty\": \"周四\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"09:28:02\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000005\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"跨行收报\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"通信费合同号：200070\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"40934815\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"935716.04\",\r\n" + 
                "                \"TransactionCode\": \"52719\",\r\n" + 
                "                \"AccountOfCounterparty\": \"4050200001839100003012\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国联合网络通信有限公司北京市分公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00023\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:06:48\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000006\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"跨行收报\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"通信费合同号：200071\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"303500\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"932681.04\",\r\n" + 
                "                \"TransactionCode\": \"52719\",\r\n" + 
                "                \"AccountOfCounterparty\": \"4050200001839100003012\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国联合网络通信有限公司北京市分公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00023\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:06:48\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000007\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-11\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"跨行收报\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"通信费合同号：B00707\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"2258688\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"910094.16\",\r\n" + 
                "                \"TransactionCode\": \"52719\",\r\n" + 
                "                \"AccountOfCounterparty\": \"4050200001839100003012\",\r\n" + 
                "                \"NameOfCounterparty\": \"中国联合网络通信有限公司北京市分公司\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00023\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:06:49\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22101000008\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-12\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"1050000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"899594.16\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000006\",\r\n" + 
                "                \"NameOfCounterparty\": \"冯六\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"11:51:26\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22102000001\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-12\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"200000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"897594.16\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000007\",\r\n" + 
                "                \"NameOfCounterparty\": \"陈七\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"13:39:02\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22102000002\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-12\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"跨行收报\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"2022年1-2季度按月发\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"2\",\r\n" + 
                "                \"TransactionAmount\": \"8760000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"2\",\r\n" + 
                "                \"AccountBalance\": \"985194.16\",\r\n" + 
                "                \"TransactionCode\": \"52189\",\r\n" + 
                "                \"AccountOfCounterparty\": \"11190901040007790\",\r\n" + 
                "                \"NameOfCounterparty\": \"人力资源和社会保障部留学人员和专家服务中心\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00023\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:54:30\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22102000003\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-13\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"40000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"984794.16\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200 0000 0000 0000 003\",\r\n" + 
                "                \"NameOfCounterparty\": \"孙三\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"10:34:20\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22103000001\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-13\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"1018937\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"974604.79\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000008\",\r\n" + 
                "                \"NameOfCounterparty\": \"褚八\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"10:38:25\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22103000002\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-13\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"收付款\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"2280000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"951804.79\",\r\n" + 
                "                \"TransactionCode\": \"42937\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000009\",\r\n" + 
                "                \"NameOfCounterparty\": \"卫九\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00079\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"11:08:22\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22103000003\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-13\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"同城转账\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"报销\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"1010000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"941704.79\",\r\n" + 
                "                \"TransactionCode\": \"41248\",\r\n" + 
                "                \"AccountOfCounterparty\": \"6200000000000000010\",\r\n" + 
                "                \"NameOfCounterparty\": \"蒋十\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"00307\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"11:08:24\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22103000004\"\r\n" + 
                "            },\r\n" + 
                "            {\r\n" + 
                "                \"DateOfBookkeeping\": \"2022-04-14\",\r\n" + 
                "                \"TypesOfBusinessProducts\": \"对公收费\",\r\n" + 
                "                \"TypeOfSourceDocument\": \"\",\r\n" + 
                "                \"NumberOfSourceDocument\": \"00000000000000000\",\r\n" + 
                "                \"NotesOfBankElectronicReceipt\": \"单位资信证明业务收费\",\r\n" + 
                "                \"IdentificationOfCreditOrDebit\": \"1\",\r\n" + 
                "                \"TransactionAmount\": \"20000\",\r\n" + 
                "                \"DebitOrCreditOfBalance\": \"1\",\r\n" + 
                "                \"AccountBalance\": \"941504.79\",\r\n" + 
                "                \"TransactionCode\": \"01128\",\r\n" + 
                "                \"AccountOfCounterparty\": \"0200218411500870620\",\r\n" + 
                "                \"NameOfCounterparty\": \"单位银行询证函收入\",\r\n" + 
                "                \"DepositoryBankOfCounterparty\": \"\",\r\n" + 
                "                \"Bookkeeper\": \"12588\",\r\n" + 
                "                \"TimeOfBookkeeping\": \"14:50:10\",\r\n" + 
                "                \"JournalAccountOfBookkeeping\": \"\",\r\n" + 
                "                \"OtherAccountingInformation\": \"{银行业务编号:}\",\r\n" + 
                "                \"NumberOfBankElectronicReceipt\": \"22104000001\"\r\n" + 
                "            }\r\n" + 
                "        ],\r\n" + 
                "        \"AccountBalanceAtTheEndOfReconciliationCycleAmount\": \"941504.79\",\r\n" + 
                "        \"ReserveBalanceAtTheEndOfReconciliationCycle\": \"0.00\",\r\n" + 
                "        \"FrozenBalanceAtTheEndOfReconciliationCycle\": \"0.00\",\r\n" + 
                "        \"OverdraftBalanceAtEndOfReconciliationCycle\": \"0.00\",\r\n" + 
                "        \"AvailableBalanceAtTheEndOfReconciliationCycleAmount\": \"941504.79\"\r\n" + 
                "    },\r\n" + 
                "    \"errorCode\": \"\",\r\n" + 
                "    \"invoiceType\": \"bkrs\",\r\n" + 
                "    \"issuerFileName\": \"bkrs_issuer_20220414_001021000999966512691018.xml\",\r\n" + 
                "    \"signResult\": true,\r\n" + 
                "    \"status\": true,\r\n" + 
                "    \"xbrl\": true\r\n" + 
                "}";
        // bkrs selects the two-part entry, so this call goes through the year-plus-month branch of
        // getData.
        String invoiceType="bkrs";
        // Traced through getData, shxydm gets the value of CustomerSettlementBankAccount from the
        // data object, and billdate gets 2022年 and 04月 with their suffixes removed and joined as
        // 202204.
        getData(invoiceType, JSONObject.parseObject(json));
        // Traced above: both sides parse to June 2021 and compareTo returns 0. The call prints the
        // two formatted dates and then true.
        System.out.println(compareDate("202106", "2021-06-05"));
    }
}
