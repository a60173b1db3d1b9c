/*
 * Zips a file or directory tree into one archive and extracts an archive into a directory, using
 * the Ant zip classes. Both directions report only success or failure as a boolean: IOExceptions
 * are caught and turned into false, and nothing is thrown to the caller. Extraction routes every
 * entry path through inside, so an entry resolving outside the destination stops the whole
 * extraction.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
	public static boolean doZip(String filesDirPath ,String zipFilePath){
		File inputFile = new File(filesDirPath);
		return doZip(inputFile,zipFilePath);		
	}

	
	//压缩文件或压缩文件夹
	private static boolean doZip(File inputFile,String zipFileName){
		ZipOutputStream out = null;
		boolean success = false;
		try {
			//现创建目标zip文件
			File outFile = new File(zipFileName);
			out = new ZipOutputStream(new FileOutputStream(outFile));

			//压缩
			success = doZip(out,inputFile,"");				
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try{
				if(out!=null){
					out.close();
				}
			}catch (IOException e){
				// A failure while closing also yields false, since the archive may be incomplete.
				success = false;
			}
		}
		return success;
	}
	/**
	 * 
	 * @param out 输出流 
	 * @param f 文件夹/文件名
	 * @param base 相对路径
	 * @return 是否成功
	 */
	private static boolean doZip(ZipOutputStream out ,File f ,String base){
		boolean success = false;
		try {
			FileInputStream in = null;
			if( f.isDirectory() ){
				File[] fl = f.listFiles();				
				out.putNextEntry(new org.apache.tools.zip.ZipEntry(base+"/"));
				// With an empty base the directory's children get bare names: zipping a directory
				// holding x.txt and folder b with y gives entries "/", "x.txt", "b/" and "b/y".
				base = base.length() == 0 ? "" : base+"/";
				for(int i =0 ; i<fl.length ;i++){
					// Child results are discarded, so true reports only that this level's entry
					// was written.
					doZip(out,fl[i],base + fl[i].getName());			
				}
			}else{
				out.putNextEntry(new org.apache.tools.zip.ZipEntry(base));
				in = new FileInputStream(f);
				int b ;
				while(  (b = in.read() ) != -1 ){
					out.write(b);
				}
				in.close();				
			}
			success = true;
		} catch (IOException e) {

		}
		return success;

	}

	
	//解压缩
	public static boolean unZip(String srcFile, String dest,String relativePath , boolean deleteFile) {  
		boolean success = false ;

		try { 

			File f = new File(srcFile) ;
			if( !f.exists()){return false;}
			ZipFile zipFile = new ZipFile(f);  
			Enumeration e = zipFile.getEntries();  
			ZipEntry zipEntry = null;  

			while (e.hasMoreElements()) {  
				zipEntry = (ZipEntry) e.nextElement();  

				if (zipEntry.isDirectory()) {  
					String name = zipEntry.getName();
					// Directory entry names end in a slash, which is cut before mkdirs.
					name = name.substring(0, name.length() - 1);
					f = inside(dest, name);
					f.mkdirs();
				} else {    

					// dest and the entry name are joined directly, so dest must end with a
					// separator: /sdcard/x/ with a/b.txt gives /sdcard/x/a/b.txt, while /sdcard/x
					// would give /sdcard/xa/b.txt and fail the check.
					f = inside(dest, zipEntry.getName());
					f.getParentFile().mkdirs();
					f.createNewFile();
					InputStream is = zipFile.getInputStream(zipEntry); 
					FileOutputStream fos = new FileOutputStream(f);
					int length = 0;
					byte[] b = new byte[1024];
					while ((length = is.read(b, 0, 1024)) != -1) {  
						fos.write(b, 0, length);    
					}   
					is.close();    
					fos.close();  
				}  
			}  
			if( zipFile !=null){zipFile.close();}
			// The archive is deleted only after every entry was extracted; any earlier exception
			// skips this.
			if(deleteFile){
				f = new File(srcFile);
				f.delete();
			}
			success = true ;
		} catch (IOException ex) {}  

		return success;  
	}   

	//条目名来自压缩包，解压出的路径不能跑出dest
	private static File inside(String dest, String name) throws IOException {
		File f = new File(dest+name);
		// For dest /d/ and entry ../e the canonical path is /e, which lacks the /d/ prefix, so the
		// exception ends unZip with false.
		if(!f.getCanonicalPath().startsWith(new File(dest).getCanonicalPath()+File.separator)){
			throw new IOException("zip entry outside "+dest+": "+name);
		}
		return f;
	}
}
