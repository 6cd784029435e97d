package org.selvovel.io;

import java.io.File;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * <p>Description: JWDF의 io 패키지</p>
 * <p>Java Excel API(jxl)를 사용하여 행-열 형태의 Vector 데이터로 Excel 파일을 생성할 수 있음</p>
 */

public class JavaExcel {

	/**
	 * 새로운 Excel 파일을 생성한다.
	 * @param prmData 처리할 데이터가 저장된 컨테이너 행-열 개념
	 * @param prmFileName 생성할 Excel 이름
	 * @return true/false
	 */	
	public boolean newExcelFile( Vector<Vector<String>>prmData, String prmFileName ){
		WritableWorkbook wwb = null;
		WritableSheet ws;
		Label labelC;
		Vector<String> vctRow;
		
		try {
			// The workbook is built in memory; nothing reaches the file until write().
			wwb = Workbook.createWorkbook(new File(prmFileName));
			ws = wwb.createSheet("Sheet1",0);
			
			for(int i = 0; i < prmData.size(); i++){
				vctRow = prmData.get(i);
				for(int j = 0; j < vctRow.size(); j++){
					// Label takes the column first, then the row, so element j of row i goes to
					// column j, row i. Rows may differ in length.
					labelC = new Label(j,i,vctRow.get(j).toString());
					ws.addCell(labelC);
				}
			}

			// write must come before close, or the file holds no sheet data.
			wwb.write();
			wwb.close();
		} catch (Exception e) {
			// Any failure, including a null cell value, gives false with only a stack trace; the
			// workbook, if open, is closed.
			e.printStackTrace();
			if (wwb != null) {
				try {
					wwb.close();
				} catch (Exception ex) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 테스트용 메인 메소드
	 */
	public static void main(String args[]){
		String targetfile="/home/sampleuser/test.csv";
		JavaExcel je = new JavaExcel();
		Vector<Vector<String>> para = new Vector<Vector<String>>();
		Vector<String> row0 = new Vector<String>();
		Vector<String> row1 = new Vector<String>();
		Vector<String> row2 = new Vector<String>();
		
		row0.add("name");
		row0.add("sex");
		row0.add("age");
		
		row1.add("AAA");
		row1.add("M");
		row1.add("10");
		
		row2.add("BBB");
		row2.add("F");
		row2.add("11");
		
		para.add(row0);
		para.add(row1);
		para.add(row2);
		
		if(je.newExcelFile(para,targetfile))
			System.out.println("Completed!");
	}
}
