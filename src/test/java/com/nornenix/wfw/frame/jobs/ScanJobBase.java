package com.nornenix.wfw.frame.jobs;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.JobTestBase;

import java.util.List;
import java.util.Map;
import java.util.UUID;


import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/** Support of the scan, form-record and file-sync job tests: requests as the callers send them, rows of both schemas, stand-in state */
abstract class ScanJobBase extends JobTestBase {


	/**
	 * The prefix plus 10 upper-case hex characters of a random UUID, e.g. "SF" + "3F2A9C0B1D".
	 */
	static String code(String prefix) {
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
	}

	/**
	 * First column of the first row as text, or null when there is no row. A SQL NULL value comes
	 * back as the string "null".
	 */
	String one(boolean arct, String sql, Object... args) {
		List<Map<String, Object>> rows = rows(arct, sql, args);
		return rows.isEmpty() ? null : String.valueOf(rows.get(0).values().iterator().next());
	}

	/** a stand-in call (raw text body when the body is a String), answering its data */
	Object stub(String path, Object body) {
		HttpHeaders h = new HttpHeaders();
		// A String body is sent as plain text unchanged; any other body is sent as JSON. With a
		// null body a GET is made instead.
		h.setContentType(body instanceof String ? MediaType.TEXT_PLAIN : MediaType.APPLICATION_JSON);
		String out = body == null ? new RestTemplate().getForObject(stub + path, String.class)
				: new RestTemplate().postForObject(stub + path, new HttpEntity<>(body instanceof String ? body : JSON.toJSONString(body), h), String.class);
		// Only the "data" member of the answer is returned.
		return JSON.parseObject(out).get("data");
	}

	/** the columns of FT_DEMO_BILL as the business system maps them: its bill date gives the period */
	static JSONArray columns() {
		JSONArray cols = new JSONArray();
		for (String c : "TABUUID=##UUID,BARCODE,BILLCODE,BILLTITLE,BILLAMOUNT,BILLDATE,DATAYEAR,DATAMONTH,FORMTYPEUUID,BRANCHCODE,BRANCHNAME,CREATEDATE=##Date,SCANSTATUS=0,FLOWSTATUS=0,OPERATORUSER,SOURCESYS".split(",")) {
			// Each entry reads "NAME" or "NAME=default": "SCANSTATUS=0" gives column SCANSTATUS
			// with default "0", and "BARCODE" gives default "".
			String[] p = (c + "=").split("=");
			// Every column is required. BILLDATE is the only partition column, and only CREATEDATE
			// and BILLAMOUNT have a non-String type.
			cols.add(new JSONObject().fluentPut("tabuuid", "COL_DEMO_" + p[0]).fluentPut("columnname", p[0]).fluentPut("defaultval", p.length > 1 ? p[1] : "")
					.fluentPut("datatype", "CREATEDATE".equals(p[0]) ? "Date" : "BILLAMOUNT".equals(p[0]) ? "Double" : "String")
					.fluentPut("isNull", "0").fluentPut("ispartition", "BILLDATE".equals(p[0]) ? "1" : "0"));
		}
		return cols;
	}

	/** saveScanFlow body of the business system for a bill of FT_DEMO_BILL with its details (name:money) */
	static JSONObject flow(String barcode, String company, String flowstatus, String title, String... details) {
		// These keys are what contrasttable maps onto the bill's columns.
		JSONObject p = JSON.parseObject("{billno:'ERP-" + barcode + "',title:'" + title + "',amount:'256.40',billdate:'2024-05-20',scan:'0',operatoruser:'tester',imageids:['IMG-1']}");
		p.fluentPut("barcode", barcode).fluentPut("company", company).fluentPut("flow", flowstatus).put("details", new JSONArray());
		for (String d : details) {
			// Each detail must be "name:money"; a detail without ':' throws
			// ArrayIndexOutOfBoundsException.
			p.getJSONArray("details").add(new JSONObject().fluentPut("name", d.split(":")[0]).fluentPut("money", d.split(":")[1]));
		}
		// Detail columns e and f take the "name" and "money" of each entry in params.details.
		JSONObject body = JSON.parseObject("{forminfo:{tabuuid:'FT_DEMO_BILL',typecode:'DEMO',tablename:'BIZ_DEMO_BILL',module:'DEMO',partitionModel:'2',sendwebscan:'1',"
				+ "childlist:[{tablename:'BIZ_DEMO_DETAIL',tabuuid:'D',childcols:[{tabuuid:'a',columnname:'TABUUID'},{tabuuid:'b',columnname:'PRIMARYUUID'},{tabuuid:'c',"
				+ "columnname:'DATAYEAR'},{tabuuid:'d',columnname:'DATAMONTH'},{tabuuid:'e',columnname:'ITEMNAME',datatype:'String'},{tabuuid:'f',columnname:'ITEMAMOUNT',"
				+ "datatype:'Double'}]}]},contrasttable:{COL_DEMO_BARCODE:'barcode',COL_DEMO_BILLCODE:'billno',COL_DEMO_BILLTITLE:'title',COL_DEMO_BILLAMOUNT:'amount',"
				+ "COL_DEMO_BILLDATE:'billdate',COL_DEMO_BRANCHCODE:'company',COL_DEMO_FLOWSTATUS:'flow',COL_DEMO_SCANSTATUS:'scan',COL_DEMO_OPERATORUSER:'operatoruser',"
				+ "childforms:{D:{childlistjsonkey:'details',e:'name',f:'money'}}},branchinfo:{tabuuid:'B0001',branchname:'总部'},safety:{clientcode:'ERP01'}}");
		body.getJSONObject("forminfo").put("tablecolumn", columns());
		return body.fluentPut("params", p);
	}

	/** a bill whose scan flow the business system started (FLOWSTATUS 1), with two details */
	String startedBill(String prefix) throws Exception {
		String barcode = code(prefix);
		send("/web/scanservice/saveScanFlow", flow(barcode, "0001", "1", "差旅报销", "机票:200.4", "餐费:56"));
		return barcode;
	}

	/** UploadImage body of the web-scan client: a JPG invoice and an imported PDF contract */
	static String upload(String barcode, String task) {
		// %1$s repeats the barcode in both save paths; task fills the second placeholder.
		return String.format("{siitdata:{barcode:'%s',formtypeuuid:'FT_DEMO_BILL',tabuuid:'%s',scantype:'0',fileserveruuid:'FS0001',ftp_info:{tabuuid:'FS0001'},"
				+ "scanremark:'首次扫描',createtime:'2024-05-21 10:00:00'},images:[{savepath:'root/%1$s/p1.jpg',filemd5:'AA11',filesize:'1024',showname:'p1.jpg',"
				+ "typeflag:'MAIN',op:'1',subtype:{annexcode:'INVOICE',annexTypeCode:'INVOICE',sort:'1'}},{savepath:'root/%1$s/p2.pdf',filemd5:'BB22',"
				+ "filesize:'2048',showname:'p2.pdf',typeflag:'ATTACH',op:'1',isimport:'1',subtype:{annexcode:'CONTRACT',annexTypeCode:'CONTRACT',sort:'2'}}]}", barcode, task);
	}
}
