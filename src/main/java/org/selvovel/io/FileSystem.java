package org.selvovel.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>Description: JWDF의 io 패키지</p>
 * <p>파일 시스템을 제어하기 위한 각종 기능을 <br />제공하며 <br />
 * 디렉토리 생성/이동/복사/삭제, 화일의 생성/복사 등의 기능을 제공함</p>
 */
public class FileSystem {

    /** 마지막으로 발생한 에러 정보 */
    private String strErrorInfo;
    
    /**
     * 파일 처리의 에러 발생시 에러 정보를 넘겨 줌
     * @return strErrorInfo 에러 정보
     */
    public String getErrorInfo() {
    	// Holds only the message from the most recent failure; a later successful call leaves it
    	// unchanged.
    	return strErrorInfo;
    }

    /**
     * 디렉토리를 생성함
     * @param  prmDirectory 생성할 디렉토리 이름
     * @return 성공:true, 실패:false
     */
    public boolean createDirectory(String prmDirectory) {
    	File file = new File(prmDirectory);
    	
        // An existing path fails with a message even when it is a directory, and mkdirs also
        // creates missing parents; its false leaves strErrorInfo unchanged.
        if(!file.exists()) 
        	return file.mkdirs();
        else {
    		strErrorInfo = "Directory ("+prmDirectory+") is exist!";
            return false;
        }
    }
    
    /**
     * 디렉토리를 생성하고 해당 디렉토리 안으로 특정 파일을 생성함
     * @param strPath 생성할 디렉토리 이름
     * @param prmFileName 생성할 파일 이름
     * @return 성공:true, 실패:false
     */
   public boolean createNewFile( String strPath,String prmFileName ) {
     // The result is ignored, because an existing directory returns false here and the file should
     // still be created inside it.
     this.createDirectory(strPath);
     File file = new File(strPath+"/"+prmFileName);
        
     // An existing file fails with a message and is never truncated.
     if(!file.exists()){
    	 try {
 			return file.createNewFile();
 		} catch (IOException e) {
 			strErrorInfo = e.toString();
			return false;
 		}
     }
     else {
    		strErrorInfo = "File ("+prmFileName+") is exist!";
            return false;
     }	
   }

    /**
     * 디렉토리를 이동 
     * @param prmSrcDir 원본 디렉토리의 이름
	 * @param prmDestDir 이동할 디렉토리의 이름
     * @return 성공:true, 실패:false
     */
    public boolean moveDirectory(String prmSrcDir, String prmDestDir) {
    	File srcFile,destFile;
    	srcFile = new File(prmSrcDir);
    	destFile = new File(prmDestDir);
    	
    	if(srcFile.exists()) {    		
    		// If the source is a directory and the destination exists, each child is moved into it
    		// one by one, and then the emptied source is removed. Otherwise a single rename moves
    		// the whole tree, or replaces a file of the same name.
    		if(srcFile.isDirectory() && destFile.exists()){
    			String []fileList = srcFile.list();
    			for(int i=0 ; i < fileList.length ; i++)
    				moveDirectory(prmSrcDir + "/"+fileList[i],prmDestDir+"/"+fileList[i]);
    			
    			// File.delete removes only an empty directory; true is returned whatever the child
    			// moves and this delete report.
    			srcFile.delete(); //디렉토리 삭제    			
    			return true ;
    		}    			
    		else
    			return srcFile.renameTo(destFile);
    	}
    	else { 
    		strErrorInfo = "Src Directory ("+prmSrcDir+") is not exist!";
            return false;
    	}
    }

    /**
     * 디렉토리를 복사
     * @param  prmSrcDir 원본 디렉토리의 이름
	 * @param  prmDestDir 복사할 디렉토리의 이름
     * @return 성공:true, 실패:false
     */
    public boolean copyDirectory(String prmSrcDir, String prmDestDir) {

        FileInputStream finStream = null;
        FileOutputStream foutStream = null;
    	
    	(new File(prmDestDir)).mkdirs();
    	File files[] = new File(prmSrcDir).listFiles();
    	if(files == null){
    		strErrorInfo = "Src Directory ("+prmSrcDir+") is not exist!";
    		return false;
    	}
    	
    	for(int i = 0; i < files.length ; i++){
    		
    		if(files[i].isFile()){
    			try {
					finStream = new FileInputStream(files[i]);
					foutStream = new FileOutputStream(prmDestDir+"/"+files[i].getName());

					// Each read copies up to 1024*5 = 5120 bytes.
					byte []buf = new byte[1024*5];
					int len;
					
					while((len = finStream.read(buf)) != -1){
						foutStream.write(buf,0,len);
					}
					
					foutStream.flush();
					foutStream.close();
					finStream.close();
				} catch (IOException e) {
	            	// The first I/O failure ends the whole copy with false; files already copied
	            	// stay in the destination.
	            	close(finStream, foutStream);
	            	strErrorInfo = e.toString();
	                return false;
				}
    		}
    		
    		if(files[i].isDirectory()){
    			// The nested result is not checked, so this level can still return true while
    			// strErrorInfo holds a subdirectory's error.
    			this.copyDirectory(prmSrcDir+"/"+files[i].getName(), prmDestDir+"/"+files[i].getName());
    		}
    	}
    	return true;
    }

    /**
     * 화일을 복사
     * @param  prmSrcFile 원본 파일의 이름
	 * @param  prmDestFile 복사할 파일의 이름
     * @return 성공:true, 실패:false
     */
    public boolean copyFile(String prmSrcFile, String prmDestFile) {
    	
        FileInputStream finStream = null;
        FileOutputStream foutStream = null;
        File srcFile = new File(prmSrcFile);
        
        // Only a regular file is accepted; an existing destination is truncated and overwritten.
        if(srcFile.isFile()){
	        try {
	        	finStream = new FileInputStream(srcFile);
				foutStream = new FileOutputStream(prmDestFile);
				
				byte []buf = new byte[1024*5];
				int len;
				
				while((len = finStream.read(buf)) != -1){
					foutStream.write(buf,0,len);
				}
				
				foutStream.flush();
				
				foutStream.close();
				finStream.close();
				
			} catch (IOException e) {
				close(finStream, foutStream);
            	strErrorInfo = e.toString();
                return false;
			}
        }	
        else{
        	strErrorInfo = "<"+prmSrcFile+"> is not a File!";
        	return false;
        }
        return true;
    }

    /**
     * 지정된 디렉토리에 있는 화일 의 리스트 값을 반환
     * @param  prmDirectory 화일 리스트 값을 구할 디렉토리 이름
     * @return 파일 리스트 배열, 디렉토리가 아니면 null
     */    
    public String[] getList(String prmDirectory) {
    	File file = new File(prmDirectory);
        // The result holds names only, not full paths, and is null when the path is not a
        // directory.
        return file.list();
    }

    /**
     * 디렉토리를 제거 
     * @param prmDirectory 제거될 디렉토리 이름
     * @return 성공:true, 실패:false
     */
    public boolean deleteDirectory(String prmDirectory) {
    	File file = new File(prmDirectory);
    	
        if(file.exists()) {
            // Children go first because File.delete removes only an empty directory.
            if(file.isDirectory()){ 
                File files[] = file.listFiles(); 
                for(int i = 0;i < files.length;i++){ 
                    deleteDirectory(files[i].getPath()); 
                } 
            } 
            // The delete result is ignored, so true means the path existed, not that it is gone.
            file.delete();
            
        }
        else { 
        	strErrorInfo = "Directory ("+prmDirectory+") is not exist!";
            return false;
        }

        return true;
    }

    /**
     * 실패한 복사나 압축이 열어 둔 스트림을 닫음; null은 건너뛰고 닫기 오류는 무시함
     * @param streams 닫을 스트림
     */
    static void close(Closeable... streams) {
    	for(int i = 0; i < streams.length; i++){
    		try {
    			if(streams[i] != null)
    				streams[i].close();
    		} catch (IOException e) {
    		}
    	}
    }

}
