package org.selvovel.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>Description: JWDF의 io 패키지</p>
 * <p>unzip 기능 제공</p>
 */

public class UnZip {

        /** 마지막으로 발생한 에러 정보 */
        private String strErrorInfo;
        
		/**
         * 에러 메시지 호출
         * @return strErrorInfo 에러 메시지
         */
        public String getErrorInfo() {
        	return strErrorInfo;
        }
	
		/**
         * zip 화일을 해제함
         * @param strSrc	해제될 화일 이름
         * @param strDest	해제된 화일이 저장될 패스
         * @return 성공:true, 실패:false
         */
        public boolean doUnZip(String strSrc, String strDest) {
        
			FileInputStream fin = null;
			ZipInputStream zin = null;
			FileOutputStream fout = null;
			try{
		        fin = new FileInputStream(strSrc);
		        zin = new ZipInputStream(fin);
		        ZipEntry ze = null;
		
		        // Entries are handled in archive order. File entries get no parent directories, so
		        // a directory entry must come first or already exist.
		        while ((ze = zin.getNextEntry()) != null){
		               
		                // 대상 패스 밖을 가리키는 엔트리("../", 절대 경로, 드라이브 지정)는 건너뜀
		                if (isOutsideEntry(ze.getName())){
		                        // A skipped entry does not fail the run; only the last skipped
		                        // name stays in strErrorInfo.
		                        strErrorInfo = "Entry (" + ze.getName() + ") is outside the destination!";
		                        continue;
		                }

		                if (ze.isDirectory()){
		                        FileSystem dir = new FileSystem();
		                        // strDest is joined without a separator, so it must end with one,
		                        // e.g. "out/" + "a/b.txt".
		                        dir.createDirectory(strDest+ze.getName());
		                } 
		                else{
		                    fout = 
		                    	new FileOutputStream(strDest + ze.getName());
		                    
		                    byte []buf = new byte[1024];
		                    int num;
		                    // 엔트리 크기를 알 수 없는(-1) 경우가 있으므로 스트림 끝까지 읽음
		                    while ((num = zin.read(buf, 0, buf.length)) != -1){
		                        fout.write(buf, 0, num);
		                    }
		                    fout.close();
		                }
		        }
		        zin.close();
		        fin.close();
	        }catch(IOException e) {
        		// Entries written before the failure stay on disk.
        		FileSystem.close(fout, zin, fin);
        		strErrorInfo = e.toString();
	        	return false;
	    	}
	    	return true;
        }

        /**
         * 엔트리 이름이 대상 패스 밖을 가리키는지 확인함
         * @param name 엔트리 이름
         * @return 밖을 가리키면 true
         */
        private boolean isOutsideEntry(String name) {
        	// Backslashes are normalised so "..\" is caught like "../".
        	String normalized = name.replace('\\', '/');
        	if (normalized.startsWith("/"))
        		return true;
        	// A colon as second character marks a drive prefix such as "C:".
        	if (normalized.length() > 1 && normalized.charAt(1) == ':')
        		return true;
        	// Wrapping in slashes catches ".." at the start, at the end or alone ("../a", "a/..",
        	// ".."), but not in a name such as "a..b".
        	return ("/" + normalized + "/").contains("/../");
        }

}
