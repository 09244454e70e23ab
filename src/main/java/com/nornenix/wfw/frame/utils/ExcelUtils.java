/*
 * Builds Excel workbooks with Apache POI, either filled with exported rows or as import templates,
 * and returns them as a workbook object or as bytes. The export methods turn each row map into one
 * sheet row, read in the order of the column keys, and split the output across several sheets once
 * a fixed row count is reached. The template methods build an instruction row, a title row and, in
 * the configurable variant, a sample row with drop-down lists. The small helpers handle empty
 * checks, null to "" conversion and date formatting.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dto.ExcelDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils { 

    /**
     * Most data rows per sheet in getHSSFWorkbook, leaving room for the title row. For example,
     * 131001 rows give 131001 / 65500 = 2 with remainder 1, so 3 sheets.
     */
    private static final int PAGE_NUM = 65500;

    /**
     * 判断list或者map或者对象是否为空
     */
    public static boolean isEmptyOrNull(Object obj) {
        // Null, an empty Map or an empty List counts as empty.
        if (obj == null)
            return true;
        if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        }
        if (obj instanceof List) {
            return ((List) obj).isEmpty();
        }
        // Any other type counts as empty only if its toString() is empty, so an empty Set ("[]")
        // or an empty array is reported as not empty.
        return obj.toString().isEmpty();
    }


    /**
     * The column map's keys choose which entries of each row map are read, and its values are the
     * titles. Every sheet repeats the title row in row 0, and the key set's iteration order fixes
     * the column order for titles and data alike. With an empty list or an empty column map, the
     * workbook gets one blank sheet.
     */
    public static HSSFWorkbook getHSSFWorkbook(List<Map<String, Object>> list, Map<String, Object> columnMap) {
        HSSFWorkbook wb = new HSSFWorkbook();
        if (isEmptyOrNull(list) || isEmptyOrNull(columnMap)) {
            wb.createSheet();
            return wb;
        }
        int pageNum = PAGE_NUM;
        int size = list.size();
        // Ceiling division. A partly filled last page still gets its own sheet.
        int pages = size % pageNum > 0 ? size / pageNum + 1 : size / pageNum;
        HSSFCellStyle cs = null;
        HSSFSheet sheet = null;
        // Create a new font and alter it.
        HSSFFont font = wb.createFont();
        font.setFontHeightInPoints((short) 11);
        // Fonts are set into a style so create a new one to use.
        cs = wb.createCellStyle();
        cs.setFont(font);
        cs.setFillPattern(HSSFCellStyle.FINE_DOTS);
        Set<String> keySet = columnMap.keySet();
        HSSFRow row = null;
        Object columnvalue = null;
        String columnTitle = null;
        Map<String, Object> dataMap = null;
        for (int i = 0; i < pages; i++) {
            sheet = wb.createSheet();
            // Sheets are named "1", "2", … in page order.
            wb.setSheetName(i, String.valueOf(i + 1));
            row = sheet.createRow(0);
            for (String keyColumn : keySet) {
                // Title values must be Strings. The cast throws ClassCastException otherwise.
                columnTitle = (String) columnMap.get(keyColumn);
                // getLastCellNum is -1 on an empty row and otherwise one past the last cell. Each
                // call therefore appends the next cell to the right.
                createStringCell(row, (short) (row.getLastCellNum() == -1 ? 0 : row.getLastCellNum()), columnTitle, cs);
            }
            // each sheet holds only its own page of rows
            for (int j = pageNum * i; j < size && j < pageNum * (i + 1); j++) {
                dataMap = list.get(j);
                // Rows are numbered again on each sheet: the first item of page i lands in row 1,
                // under the title row.
                row = sheet.createRow(j + 1 - pageNum * i);
                for (String keyColumn : keySet) {
                    columnvalue = dataMap.get(keyColumn);
                    createStringCell(row, (short) (row.getLastCellNum() == -1 ? 0 : row.getLastCellNum()), columnvalue, cs);
                }
            }
        }
        return wb;
    }

    /**
     * Row-index modulus for getHSSFWorkbookByList. A new sheet starts each time the running row
     * index wraps to 0.
     */
    private final static Integer SYS_EXCEL_SHEET_MAX_ROWNUM = 50000;
    
	/**
	 * Writes one row per map, reading values by the title strings, so the titles double as the map
	 * keys. Sheets are named "excel_1", "excel_2", …. With a null or empty list, the result is one
	 * empty sheet "excel_1", with no title row.
	 */
	public static HSSFWorkbook getHSSFWorkbookByList(List<Map<String, Object>> list, List<String> titleColumn) {
		String worksheet="excel_";
		int sheetNum=1;
		int rowNum=0;
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFCellStyle    hssfCellStyle = null;  
		HSSFSheet sheet = null;
		HSSFFont font = workbook.createFont();
		font.setFontHeightInPoints((short) 11);
		// Fonts are set into a style so create a new one to use.  
		hssfCellStyle = workbook.createCellStyle(); 
		hssfCellStyle.setFont(font);
		hssfCellStyle.setFillPattern(HSSFCellStyle.FINE_DOTS);
		
		// The first sheet is created up front so that the title row and the first data rows have
		// somewhere to go.
		sheet = workbook.createSheet(worksheet + sheetNum);
		
		HSSFRow row = null;
        HSSFCell cell = null;
		// The title row is written only on the first sheet. Later sheets hold data starting at row
		// 0.
		if(list!=null && list.size()>0) {
			row = sheet.createRow(rowNum);
			for(int i=0;i<titleColumn.size();i++) {
				cell = row.createCell(i);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				cell.setCellValue(titleColumn.get(i));
			}
			for(int i=0;i<list.size();i++) {
				// Item i goes to row (i+1) % 50000. Example: i=0 → row 1 on excel_1, and i=49998 →
				// row 49999. At i=49999 the index is 0, so excel_2 opens with that item in row 0,
				// and i=99999 opens excel_3. The first sheet therefore holds 49999 data rows and
				// each later sheet holds 50000.
				rowNum = (i + 1) % SYS_EXCEL_SHEET_MAX_ROWNUM;
				//创建sheet
				if(rowNum==0) {
					sheetNum++;
					sheet = workbook.createSheet(worksheet + sheetNum);
				}
				row = sheet.createRow(rowNum);
				// Serialising the map and parsing it back gives a JSONObject, so values are looked
				// up through fastjson's view of the row.
				JSONObject data = JSONObject.parseObject(JSON.toJSONString(list.get(i)));
				for(int j=0;j<titleColumn.size();j++) {
					cell = row.createCell(j);
					// Cells are filled by position j, matching the title column of the same index.
					cell.setCellValue(cellTypeValue(cell,Convert.toReadStr(data.get(titleColumn.get(j)))));
				}
			}
		}
		return workbook;  
    }
    /**
     * Marks the cell as a string cell and returns the text to store in it. A JSONObject with a
     * "time" key is read as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss". A
     * JSONObject without that key returns null.
     */
    private static String cellTypeValue(HSSFCell cell,Object cellValue) {
    	String value = null;
    	if(cellValue instanceof JSONObject) {
    		JSONObject obj = JSONObject.parseObject(JSON.toJSONString(cellValue));
    		if(obj.containsKey("time")) {
    			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    			//格式化日期
    			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                Calendar ca = Calendar.getInstance();  
                // Long.parseLong throws NumberFormatException if "time" is not a whole number.
                ca.setTimeInMillis(Long.parseLong(obj.getString("time")));  
                value = format.format(ca.getTime());
    		}
    	}else if(cellValue instanceof String) {
    		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    		value = cellValue.toString();
    	}else {
    		//首先设置成字符串类型
    		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    		// Null becomes "", and any other value uses its toString().
    		value = cellValue!=null ?cellValue.toString() : "";
    	}
    	return value;
    }


    /**
     * Writes one string cell at the given index. Dates are formatted with the default pattern of
     * doDate2String, and null becomes "".
     */
    private static void createStringCell(HSSFRow row, short index, Object value, HSSFCellStyle cs) {
        
    	HSSFCell cell =     row.createCell(index);
    	
    	//首先设置成字符串类型
    	cell.setCellType(HSSFCell.CELL_TYPE_STRING);
    	//对齐方式
    	cs.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
    	// These alignment calls change the style object passed in, which the caller shares across
    	// every cell of the workbook.
    	cs.setAlignment(HSSFCellStyle.ALIGN_CENTER);
    	// Only a non-empty Date is converted. Every other value goes through null2Empty unchanged.
    	if(!ExcelUtils.isEmptyOrNull(value)){
    		if (value instanceof Date) {
    			value = doDate2String((Date)value);
    		}
        }
    	cell.setCellValue(null2Empty(value));

    }
    
    /**
     * Only the first pattern is used and any further arguments are ignored. With no pattern, the
     * default is "yyyy-MM-dd HH:mm:ss". A null date returns "" before any formatter is built.
     */
    public static String doDate2String(Date confirmDate ,String...patten)  
    {  
        if (confirmDate==null) {
            return "";
        } 
        SimpleDateFormat sdf = null;
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls.
        if(patten == null || patten.length == 0){
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
           sdf = new SimpleDateFormat(patten[0]); 
        }
        
        return  sdf.format(new Date(confirmDate.getTime()));  
    }

    /*
     * 如果areaId为空，返回空字符串，否则返回areaId字符串
     */
    public static String null2Empty(Object areaId) {
        // Null gives "". Anything else is converted with toString(), so 0 gives "0".
        return areaId == null ? "" : areaId.toString() ;
    }
    
    /**
     * 生成excel表
     * @param titlelist
     * @return
     */
	public static byte[] createHSSFWorkbook(List titlelist) {
		
		HSSFWorkbook wb = new HSSFWorkbook(); 
		HSSFSheet sheet = wb.createSheet("sheet1");
		
		HSSFCellStyle cs = null;
		// Create a new font and alter it.  
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 11);  
		// Fonts are set into a style so create a new one to use.  
		cs = wb.createCellStyle(); 
		cs.setFont(font);  
		cs.setFillPattern(HSSFCellStyle.FINE_DOTS);

		HSSFRow row0 = sheet.createRow(0);
		for(int i=0;i<titlelist.size();i++) {
			row0.createCell(i).setCellValue(Convert.toReadStr(titlelist.get(i)));
		}
		// The workbook is written to memory and the caller gets the finished .xls bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			wb.write(out);
		} catch (IOException e) {
			// IOException is declared by write, so it is wrapped in an unchecked exception to keep
			// the method signature free of checked exceptions.
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
	
	/**
     * 生成excel模板表
     * @param titlelist
     * @return
     */
	@SuppressWarnings("rawtypes")
	public static byte[] createXSSFWorkbook(List titlelist) throws Exception {
		
		// Builds a fixed .xlsx template with three parts: instruction text in row 0, merged across
		// columns A–C; the given titles in row 1; and a drop-down list on the second title cell.
		XSSFWorkbook wb = new XSSFWorkbook(); 
		XSSFSheet sheet = wb.createSheet("sheet1");
        
		XSSFCellStyle cs = null;
		XSSFFont font = wb.createFont();
		font.setFontName("Tahoma");
		font.setFontHeightInPoints((short) 10);
		font.setColor((short)10);
		// Fonts are set into a style so create a new one to use.  
		cs = wb.createCellStyle(); 
		cs.setAlignment(HorizontalAlignment.CENTER);//水平居中
		cs.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
		cs.setWrapText(true);
		cs.setFont(font);  
		cs.setBorderTop(BorderStyle.THIN);
		cs.setBorderBottom(BorderStyle.THIN);
		cs.setBorderLeft(BorderStyle.THIN);
		cs.setBorderRight(BorderStyle.THIN);
		XSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(51);
		Cell cell1 = row.createCell(0);
		// The "\n" breaks render as separate lines only because cs1 enables wrap text and the row
		// is made taller.
		cell1.setCellValue("导入说明：\n1、每次导入数据量建议2000条内，文件数量越多导入越慢;\n2、本次导入的必填内容包括：【题名】、【密级】、【年度】、【保管期限】 ;");
		XSSFCellStyle cs1 = wb.createCellStyle(); 
		cs1.setAlignment(HorizontalAlignment.LEFT);//左对齐
		cs1.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
		cs1.setWrapText(true);
		cs1.setFont(font); 
		cs1.setBorderBottom(BorderStyle.THIN);
		cs1.setBorderLeft(BorderStyle.THIN);
		cs1.setBorderRight(BorderStyle.THIN);
		cs1.setFillBackgroundColor(IndexedColors.YELLOW.getIndex());
		
		cell1.setCellStyle(cs1);
		sheet.autoSizeColumn( 0,true);//调整列宽度
		// Merges A1:C1, meaning row 0 and columns 0–2, so the instruction text spans three
		// columns. RegionUtil then draws thin borders around the whole merged area.
		CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, 2);
		sheet.addMergedRegion(cellRangeAddress);
		RegionUtil.setBorderBottom(1,cellRangeAddress,sheet,wb); 
		RegionUtil.setBorderLeft(1,cellRangeAddress,sheet,wb); 
		RegionUtil.setBorderRight(1,cellRangeAddress,sheet,wb); 
		RegionUtil.setBorderTop(1,cellRangeAddress,sheet,wb);
		
		// Titles go in row 1, below the instruction row. Column i of the list becomes column i of
		// the sheet.
		XSSFRow row0 = sheet.createRow(1);
		for(int i=0;i<titlelist.size();i++) {
			Cell cell =     row0.createCell(i);
			//首先设置成字符串类型
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(Convert.toReadStr(titlelist.get(i)));
	    	cell.setCellStyle(cs);
		}
		// Widths are in 1/256 of a character, so 2560 is 10 characters. Columns 0–5 become 10, 30,
		// 40, 10, 10 and 10 characters wide.
		sheet.setColumnWidth(0,2560);
		sheet.setColumnWidth(1,2560 *3);
		sheet.setColumnWidth(2,2560 *4);
		sheet.setColumnWidth(3,2560);
		sheet.setColumnWidth(4,2560);
		sheet.setColumnWidth(5,2560);
		//添加下拉列表
        XSSFDataValidationHelper dv = new XSSFDataValidationHelper(sheet);  
        // Fixed three-item explicit list. It is attached to row 1, column 1, which is the second
        // title cell.
        XSSFDataValidationConstraint dvConstraint = (XSSFDataValidationConstraint)dv.createExplicitListConstraint(new String[]{"张三","李四","王五"});  
        //四个参数分别是：起始行、终止行、起始列、终止列  
        CellRangeAddressList address = new CellRangeAddressList(1,1,1,1);  
        //4.数据有效性对象  
        XSSFDataValidation xSSFDataValidation = (XSSFDataValidation)dv.createValidation(dvConstraint,address);  
        //添加数据有效性对象  
        sheet.addValidationData(xSSFDataValidation);
        
		// The workbook is written to a uniquely named file in the JVM temp directory. The file is
		// then read back and its bytes are returned.
		String fileName = Convert.getUUID()+".xlsx";
		String tmpDir = System.getProperty("java.io.tmpdir");
		FileOutputStream outputStream = new FileOutputStream(tmpDir+"/"+fileName);
		wb.write(outputStream);
		outputStream.close();
		return FileUtils.readFileToByteArray(new File(tmpDir+"/"+fileName));
	}

	/**
     * 生成excel模板表
     * @param isBook
     * @param bookInputlist
     * @param isTop
     * @param isBookAndDetail
     * @param exclelist
     * @return
     */
	public static byte[] createXSSFWorkbook(String isBook,JSONArray bookInputlist,String isTop,String isBookAndDetail,List<ExcelDTO> exclelist) throws Exception {
		
		// Builds up to two template sheets. "案卷目录" comes from the JSON column definitions and
		// "文件目录" from the ExcelDTO list, each laid out as instructions in row 0, titles in row 1
		// and sample values in row 2. If isTop is "1" and neither isBook nor isBookAndDetail is
		// "1", no sheet is created. When all three are "1", both sheets are built.
		XSSFWorkbook wb = new XSSFWorkbook(); 
		XSSFCellStyle cs = null;
		XSSFFont font = wb.createFont();
		font.setFontName("Tahoma");
		font.setFontHeightInPoints((short) 10);
		cs = wb.createCellStyle(); 
		cs.setAlignment(HorizontalAlignment.CENTER);//水平居中
		cs.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
		cs.setWrapText(true);
		cs.setFont(font);  
		cs.setBorderTop(BorderStyle.THIN);
		cs.setBorderBottom(BorderStyle.THIN);
		cs.setBorderLeft(BorderStyle.THIN);
		cs.setBorderRight(BorderStyle.THIN);
		
        
		// The first sheet is built only when both flags are the string "1". Null or any other
		// value skips it.
		if("1".equals(isBook) && "1".equals(isTop)){
			XSSFSheet sheet = wb.createSheet("案卷目录");
			XSSFRow row = sheet.createRow(0);
			row.setHeightInPoints(55);
			Cell cell1 = row.createCell(0);
			XSSFCellStyle cs1 = wb.createCellStyle(); 
			cs1.setAlignment(HorizontalAlignment.LEFT);//左对齐
			cs1.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
			cs1.setWrapText(true);
			XSSFFont font1 = wb.createFont();
			font1.setFontName("Tahoma");
			font1.setFontHeightInPoints((short) 10);
			font1.setColor((short)10);
			cs1.setFont(font1); 
			cs1.setBorderBottom(BorderStyle.THIN);
			cs1.setBorderLeft(BorderStyle.THIN);
			cs1.setBorderRight(BorderStyle.THIN);
			
			cell1.setCellStyle(cs1);
			sheet.autoSizeColumn( 0,true);//调整列宽度
			// The instruction cell is merged across all columns only when there are two or more,
			// because a one-column range would cover a single cell.
			if(bookInputlist != null && bookInputlist.size() > 1) {
			CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, bookInputlist.size()-1);
			sheet.addMergedRegion(cellRangeAddress);
			RegionUtil.setBorderBottom(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderLeft(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderRight(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderTop(1,cellRangeAddress,sheet,wb);
			}
			
			XSSFCellStyle cs2 = wb.createCellStyle(); 
			cs2.setAlignment(HorizontalAlignment.LEFT);//左对齐
			cs2.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
			cs2.setWrapText(true);
			cs2.setFont(font1); 
			cs2.setBorderBottom(BorderStyle.THIN);
			cs2.setBorderLeft(BorderStyle.THIN);
			cs2.setBorderRight(BorderStyle.THIN);
			
			// Without column definitions, rows 1–2 are not created and the instruction cell in row
			// 0 stays blank.
			if(bookInputlist!= null && bookInputlist.size()>0) {
				XSSFRow row0 = sheet.createRow(1);
				XSSFRow row1 = sheet.createRow(2);
				Cell cell7 = null;
				StringBuffer bf =  new StringBuffer();
				for(int i=0;i<bookInputlist.size();i++) {
					JSONObject jj = bookInputlist.getJSONObject(i);
					JSONObject jsonObject = jj.getJSONObject("title");
					String colTitle = jsonObject.getString("val");
					String type = jj.getString("type");
					String isnull = jj.getString("isNull");
					String excelsize = jj.getString("excelsize");
					String excelcontent = jj.getString("excelcontent");
					cell7 =     row0.createCell(i);
					//首先设置成字符串类型
					cell7.setCellType(Cell.CELL_TYPE_STRING);
			    	cell7.setCellValue(colTitle);
			    	cell7.setCellStyle(cs);
			    	// Width is given in characters and multiplied by 256 for POI's units,
			    	// defaulting to 15 characters. A non-numeric excelsize throws
			    	// NumberFormatException.
			    	if(excelsize==null){
			    		sheet.setColumnWidth(i,Integer.parseInt("15")*256);		
			    	}else{
			    		sheet.setColumnWidth(i,Integer.parseInt(excelsize)*256);		
			    	}
			    	
			    	Cell cell2 = row1.createCell(i);
					//首先设置成字符串类型
			    	cell2.setCellType(Cell.CELL_TYPE_STRING);
			    	// Row 2 holds the example content for each column, or "##" when none is
			    	// configured.
			    	cell2.setCellValue(Convert.toReadStr(excelcontent==null ? "##" : excelcontent));
			    	cell2.setCellStyle(cs2);
			    	
			    	//select
			    	if("select".equals(type)) {
	            		// For "select" columns, each element of "values" must be a HashMap with a
	            		// non-null "zhname". Those names become the column's drop-down options.
	            		JSONArray jsonArray = jj.getJSONArray("values");
	            		String [] l = new String[jsonArray.size()];
	            		for (int j = 0; j < jsonArray.size(); j++) {
	            			HashMap o = (HashMap)jsonArray.get(j);
	            			String  zhname= o.get("zhname").toString();
	            			l[j] = zhname;
	            		}
	            		//添加下拉列表
	                    XSSFDataValidationHelper dv = new XSSFDataValidationHelper(sheet);  
	                    XSSFDataValidationConstraint dvConstraint = (XSSFDataValidationConstraint)dv.createExplicitListConstraint(l);  
	                    //四个参数分别是：起始行、终止行、起始列、终止列  
	                    CellRangeAddressList address = new CellRangeAddressList(2,2,i,i);  
	                    //4.数据有效性对象  
	                    XSSFDataValidation xSSFDataValidation = (XSSFDataValidation)dv.createValidation(dvConstraint,address);  
	                    //添加数据有效性对象  
	                    sheet.addValidationData(xSSFDataValidation);
	            	}
			    	
			    	// Columns with isNull equal to "1" are collected as required fields for the
			    	// instruction text.
			    	if("1".equals(isnull)) {
			    		bf.append("【"+colTitle+"】、");
			    	}
				}
				// The substring drops the trailing "、" separator. Example: required 题名 and 年度 give
				// "【题名】、【年度】".
				cell1.setCellValue("导入说明：\n1、每次导入数据量建议2000条内，文件数量越多导入越慢;\n2、本次导入的必填内容包括："+(bf.length()>0 ? bf.substring(0,bf.length()-1) : "")+" ;\n3、1,2,3行为固定模板行,请勿变动,录入数据从第4行开始;");
			}
		}
		
		// The second sheet is built when details are requested or when the top-level flag is not
		// "1". In that case exclelist must be non-null.
		if("1".equals(isBookAndDetail) || !"1".equals(isTop)){
			XSSFSheet sheet = wb.createSheet("文件目录");
			XSSFRow row = sheet.createRow(0);
			row.setHeightInPoints(55);
			Cell cell1 = row.createCell(0);
			XSSFCellStyle cs1 = wb.createCellStyle(); 
			cs1.setAlignment(HorizontalAlignment.LEFT);//左对齐
			cs1.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
			cs1.setWrapText(true);
			XSSFFont font1 = wb.createFont();
			font1.setFontName("Tahoma");
			font1.setFontHeightInPoints((short) 10);
			font1.setColor((short)10);
			cs1.setFont(font1); 
			cs1.setBorderBottom(BorderStyle.THIN);
			cs1.setBorderLeft(BorderStyle.THIN);
			cs1.setBorderRight(BorderStyle.THIN);
			
			cell1.setCellStyle(cs1);
			sheet.autoSizeColumn( 0,true);//调整列宽度
			// The same rule as the first sheet: the instruction cell is merged only for two or
			// more columns.
			if(exclelist.size() > 1) {
			CellRangeAddress cellRangeAddress = new CellRangeAddress(0, 0, 0, exclelist.size()-1);
			sheet.addMergedRegion(cellRangeAddress);
			RegionUtil.setBorderBottom(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderLeft(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderRight(1,cellRangeAddress,sheet,wb); 
			RegionUtil.setBorderTop(1,cellRangeAddress,sheet,wb);
			}
			
			XSSFCellStyle cs2 = wb.createCellStyle(); 
			cs2.setAlignment(HorizontalAlignment.LEFT);//左对齐
			cs2.setVerticalAlignment(VerticalAlignment.TOP);//顶端对齐
			cs2.setWrapText(true);
			cs2.setFont(font1); 
			cs2.setBorderBottom(BorderStyle.THIN);
			cs2.setBorderLeft(BorderStyle.THIN);
			cs2.setBorderRight(BorderStyle.THIN);
			
				// Unlike the first sheet, rows 1 and 2 are always created, even when exclelist is
				// empty.
				XSSFRow row0 = sheet.createRow(1);
				XSSFRow row1 = sheet.createRow(2);
				StringBuffer bf =  new StringBuffer();
				for(int i=0;i<exclelist.size();i++) {
					ExcelDTO excelDTO = exclelist.get(i);
					Cell cell =     row0.createCell(i);
					//首先设置成字符串类型
					cell.setCellType(Cell.CELL_TYPE_STRING);
			    	cell.setCellValue(Convert.toReadStr(excelDTO.getVal()));
			    	cell.setCellStyle(cs);
			    	// A null excelsize falls back to 15 characters. Otherwise the size must parse
			    	// as an integer.
			    	if(excelDTO.getExcelsize()==null){
			    		sheet.setColumnWidth(i,Integer.parseInt("15")*256);		
			    	}else{
			    		sheet.setColumnWidth(i,Integer.parseInt(excelDTO.getExcelsize())*256);		
			    	}
			    	
			    	Cell cell2 = row1.createCell(i);
					//首先设置成字符串类型
			    	cell2.setCellType(Cell.CELL_TYPE_STRING);
			    	cell2.setCellValue(Convert.toReadStr(excelDTO.getExcelcontent()==null ? "##" : excelDTO.getExcelcontent()));
			    	cell2.setCellStyle(cs2);
			    	
			    	//select
			    	if("select".equals(excelDTO.getType())) {
	            		// getSelect must return a non-null array whose elements are JSONObjects.
	            		// Their "zhname" values become the drop-down options, limited to row 2 of
	            		// this column.
	            		JSONArray jsonArray = excelDTO.getSelect();
	            		String [] l = new String[jsonArray.size()];
	            		for (int j = 0; j < jsonArray.size(); j++) {
	            			JSONObject o = (JSONObject)jsonArray.get(j);
	            			String  zhname= o.getString("zhname");
	            			l[j] = zhname;
	            		}
	            		//添加下拉列表
	                    XSSFDataValidationHelper dv = new XSSFDataValidationHelper(sheet);  
	                    XSSFDataValidationConstraint dvConstraint = (XSSFDataValidationConstraint)dv.createExplicitListConstraint(l);  
	                    //四个参数分别是：起始行、终止行、起始列、终止列  
	                    CellRangeAddressList address = new CellRangeAddressList(2,2,i,i);  
	                    //4.数据有效性对象  
	                    XSSFDataValidation xSSFDataValidation = (XSSFDataValidation)dv.createValidation(dvConstraint,address);  
	                    //添加数据有效性对象  
	                    sheet.addValidationData(xSSFDataValidation);
	            	}
			    	
			    	// Required columns are again marked by isNull equal to "1" and listed by their
			    	// display value.
			    	if("1".equals(excelDTO.getIsNull())) {
			    		bf.append("【"+excelDTO.getVal()+"】、");
			    	}
				}
				// On this sheet the instruction text is always set, even with no required fields,
				// and no space comes before the semicolon.
				cell1.setCellValue("导入说明：\n1、每次导入数据量建议2000条内，文件数量越多导入越慢;\n2、本次导入的必填内容包括："+(bf.length()>0 ? bf.substring(0,bf.length()-1) : "")+";\n3、1,2,3行为固定模板行,请勿变动,录入数据从第4行开始;");
		}
		
		// The same temp-file round trip as the fixed template: write the file, then read its bytes
		// back.
		String fileName = Convert.getUUID()+".xlsx";
		String tmpDir = System.getProperty("java.io.tmpdir");
		FileOutputStream outputStream = new FileOutputStream(tmpDir+"/"+fileName);
		wb.write(outputStream);
		outputStream.close();
		return FileUtils.readFileToByteArray(new File(tmpDir+"/"+fileName));
	}
	
		
	/**
	 * Builds the fixed template with three titles and writes its bytes to a file on the local
	 * disk. Any exception is printed and not rethrown.
	 */
	public static void main(String[] args) {
		List tmplate = new ArrayList<>();
		tmplate.add("姓名");
		tmplate.add("年龄");
		tmplate.add("电话");
		try {
			FileUtils.writeByteArrayToFile(new File("d:/sg/2/test.xlsx"),ExcelUtils.createXSSFWorkbook(tmplate));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
