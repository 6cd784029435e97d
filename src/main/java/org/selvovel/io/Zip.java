package org.selvovel.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>Description: JWDF의 io 패키지</p>
 * <p>ZIP화일 생성 기능 제공</p>
 */

public class Zip {

    /** ZIP화일 생성을 위한 InputStream 객체  */
    private BufferedInputStream origin = null;
    /** ZIP화일 생성을 위한 OutputStream 객체  */
    private FileOutputStream dest = null;
    /** ZIP화일 생성을 위한 OutputStream 객체  */    
    private ZipOutputStream out = null;
    /** 임시 BUFFER 사이즈  */    
    private static int BUFFER = 1024;

    /** 압축할 원본 경로 */
    private String strSrc = "";
    /** 생성할 ZIP 화일 이름 */
    private String strDest = "";
    private String strErrorInfo;

    /**
     * 압축할 원본 경로와 생성할 ZIP 화일을 지정함
     * @param	prmSrc 원본 경로
     * @param	prmDest 생성할 ZIP 화일
     */
    public Zip(String prmSrc, String prmDest) {
        strSrc = prmSrc;
        strDest = prmDest;
        
        try {
            // On a FileNotFoundException out stays null and getErrorInfo tells why; later putFile
            // and putDir calls then throw, and their catch prints the stack trace.
            dest = new FileOutputStream(strDest);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
        }
        catch (FileNotFoundException e){
            strErrorInfo = e.toString();
        }
    }

	/**
     * 에러 메시지 호출
     * @return strErrorInfo 에러 메시지
     */
    public String getErrorInfo() {
        return strErrorInfo;
    }
    

  	/** 
  	 * 디렉토리의 내용을 재귀적으로 ZIP 화일에 추가
  	 * @param prmRoot	화일 경로
  	 * @return 항상 0
  	 */
    public int doZip(String prmRoot)  {
        int successCheck = 0;

        try {
	        // prmRoot is "" at the top call and ends with "/" below it, so strSrc must end with a
	        // separator. Entry names stay relative, e.g. "sub/a.txt".
	        File f = new File(strSrc + prmRoot);
	        File[] files = f.listFiles();
	
	        for (int i=0; i < files.length; i++){
	            if (files[i].isFile()){
	                putFile(files[i], prmRoot + files[i].getName());
	            }
	            else
	            if (files[i].isDirectory()){
	                // The trailing "/" makes this a directory entry; it is written before the
	                // directory's contents.
	                putDir( files[i] , prmRoot + files[i].getName()+"/");
	                doZip(prmRoot + files[i].getName() + "/");
	            }
	        }
	        
	        // The result is always 0; failures are only printed.
	        return successCheck;
		}
		catch (Exception e) {
            e.printStackTrace();
        }
        
        return successCheck;
    }    


    /** 
     * 단일 화일을 zip 화일에 추가함
     * @return 항상 0
     */
    public int doFileZip() {
       
        int successCheck = 0;
        
        try {
	        File f = new File(strSrc);
	        
	        if (f.isFile()){
	            // The entry name is the bare file name with no directory part, and a non-file
	            // source adds nothing.
	            putFile(f, f.getName());
	        }              
	        return successCheck;
        }
        catch (Exception e) {
            e.printStackTrace();
        }  
        
        return successCheck;
    }        


	/** 
	 * 화일을 ZIP 엔트리로 추가
	 * @param f 추가할 화일
	 * @param name ZIP 안의 엔트리 이름
	 */    
	private void putFile(File f, String name) {
        try {
            byte data[] = new byte[BUFFER];
            FileInputStream fi = new FileInputStream(f);
            origin = new BufferedInputStream(fi, BUFFER);
            ZipEntry entry = new ZipEntry(name);
            // putNextEntry closes the previous entry, so entries need no explicit closeEntry.
            out.putNextEntry(entry);
            int count;
            
            while( (count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }

            // Closing origin also closes the FileInputStream it wraps.
            origin.close();
        }
        catch(Exception e) {
            FileSystem.close(origin);
            e.printStackTrace();
        }
    }

    /**
     * 디렉토리를 ZIP 엔트리로 추가함
     * @param f 추가할 디렉토리
	 * @param name ZIP 안의 엔트리 이름
     */
    private void putDir(File f, String name) {
        try {
            ZipEntry entry = new ZipEntry(name);
            out.putNextEntry(entry);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** OutputStream 객체를 임시로 담아두기 위한 dest,out 객체를 닫아줌 */
    public void close(){
        try {
            // out.close writes the ZIP's closing directory, so close must follow every doZip or
            // doFileZip call. It also closes dest through the buffered stream. Both are null when
            // the ZIP file could not be created.
            if (out != null) {
                out.close();
                dest.close();
            }
        }
        catch (IOException e){}
    }
}
