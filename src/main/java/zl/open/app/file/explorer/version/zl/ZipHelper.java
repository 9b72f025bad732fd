/*
 * Packs files into one zip archive and unpacks an archive into a folder next to it. zip gathers
 * every regular file under the given paths, flattening folders, and writes each as an entry named
 * by its bare file name. zipExtracting recreates the archive's folder layout under a folder named
 * after the archive minus its extension, and skips entries that would land outside that folder.
 * Both print the stack trace and return false on failure.
 */
package zl.open.app.file.explorer.version.zl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/*
 * 执行zip压缩或解压缩的类
 */
public class ZipHelper {
	
	/**
	 * isDelete is not passed on. All gathered files go into one archive at toFilePath. Returns
	 * false when the archive could not be written whole.
	 */
	public static boolean zip(List<String> filePaths,String toFilePath,boolean isDelete){
		return zipFiles(filePaths,toFilePath);
	}
	
	/**
	 * 得到指定路径下的所有文件
	 * @param filePath  文件的路径
	 * @return List<File> 符合条件的文件的集合
	 */
	private static ArrayList<File> getFiles(String filePath){
	        ArrayList<File> fileList=new ArrayList<File>();
	        
	        final File folder = new File(filePath);
			// A path naming a file is taken as is; anything else is treated as a folder and walked
			// recursively.
			if(folder.isFile()){
				fileList.add(folder);
			}else{
				// A missing path is created as a folder, so it contributes no files and causes no
				// failure.
				if(!folder.exists()){
		 			folder.mkdirs();
		 		}
				
		        final File[] files=folder.listFiles();
		        if (files!=null){
		        	for (int i=0;i<files.length;i++){
		        		final String path=files[i].getAbsolutePath();
		        		if (files[i].isFile()){
		        			fileList.add(files[i]);
		        		}else if(files[i].isDirectory()){
		        			// Results from subfolders are flattened into this one list.
		        			List<File> temp = getFiles(path);
		        			for(File file : temp){
		        				if(file.isFile()){
		        					fileList.add(file);
		        				}
		        			}
		        		}
		        	}
		        }
	        }
	 
	        return fileList;
	}
	
	private static ArrayList<File> getFilesForDirectories(List<String> path){
		ArrayList<File> list = new ArrayList<File>();
		for(String string : path){
			ArrayList<File> list2 = getFiles(string);
			for(File file : list2){
				list.add(file);
			}
		}
		return list;
	}
	
	/**
	 * 打包文件
	 * @param paths  要打包的文件路径集合
	 * @param zipname  打包好后的文件路径
	 */
	private static boolean zipFiles(List<String> paths,String zipname){
		// The files of every path are joined in the order the paths were given.
		ArrayList<File> files=getFilesForDirectories(paths);
		ZipOutputStream zipOut=null;
		FileInputStream fis=null;
		try{
			ZipEntry ze;
	        final int BUFFER=2048;
	        byte[] buffer=new byte[BUFFER];
	        FileOutputStream fos=new FileOutputStream(zipname);
	        zipOut=new ZipOutputStream(fos);
	        for (int i=0,length=files.size();i<length;i++){
	        	File f=files.get(i);
	        	// fis is reassigned for each file, so the finally block can close whichever stream
	        	// was open when an error occurred.
	        	fis=new FileInputStream(files.get(i));
	        	// Only the file name is used, so folder structure is lost. Two files with the same
	        	// name make putNextEntry throw a ZipException for the duplicate entry, which is
	        	// caught below and yields false.
	        	ze=new ZipEntry(f.getName());
				zipOut.putNextEntry(ze);
				int count;
				while((count=fis.read(buffer))!=-1){
					zipOut.write(buffer,0,count);
				}
				fis.close();
	        }
	        // Closing writes the zip central directory. After an error the finally block below
	        // closes it instead, so the archive holds the entries written before the error.
	        zipOut.close();
	        return true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
				if (zipOut != null) zipOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 解压文件到与原文件同名(去掉扩展名)的文件夹
	 * @param pathName 未使用
	 * @param fileName 原文件的路径
	 * @return false when the extraction stopped on an error
	 */
	public static boolean zipExtracting(String pathName, String fileName) 
	{
	    BufferedOutputStream dest = null;
	    BufferedInputStream bis = null;
	    ZipFile zipFile = null;
	    try {
	        final int BUFFER=2048;
	 
	        zipFile = new ZipFile(fileName);
	        String  name=zipFile.getName(); 
	        // The target folder is the archive path with its last extension cut off, so
	        // /sdcard/a.zip unpacks into /sdcard/a. A path with no dot makes substring throw, and
	        // the method returns false.
	        String zipName=name.substring(0, name.lastIndexOf("."));//原文件的文件夹名称
	        final Enumeration<?> enu = zipFile.entries();
	        while (enu.hasMoreElements()) {
	            final ZipEntry zipEntry = (ZipEntry) enu.nextElement();
	            File file = new File(zipName+File.separator+zipEntry.getName());
	            // Entries whose resolved path falls outside that folder, such as names starting
	            // with ../, are skipped instead of written.
	            if (!isInsideFolder(new File(zipName), file)) {
	                continue;
	            }
	            if (zipEntry.isDirectory()) {
	                file.mkdirs();
	                continue;
	            } else {
	                bis = new BufferedInputStream(
	                        zipFile.getInputStream(zipEntry));
	                
	                // Zip entry names use / as the separator, so everything before the last / is
	                // the entry's folder, which is created before the file is opened.
	                int lastIndex=zipEntry.getName().lastIndexOf("/");
	             	if(lastIndex!= -1){
	             		String folderPath=zipEntry.getName().substring(0, lastIndex);
	             		new File(zipName+File.separator+folderPath).mkdirs();
	             	}
	                
	                // Covers entries with no folder part, whose parent is the target folder
	                // itself.
	                File temp = new File(zipName);
	    			if(!temp.exists()){
	    				temp.mkdirs();
	    			}
	                file.createNewFile();
 
	                FileOutputStream fos = new FileOutputStream(file);
	                dest = new BufferedOutputStream(fos, BUFFER);
	                byte[] buffer = new byte[BUFFER];
	                int count;
	                // Copies in 2048-byte chunks until read returns -1 at the end of the entry.
	                while ((count=bis.read(buffer, 0, BUFFER))!= -1) {
	                    dest.write(buffer, 0, count);
	                }
	                dest.flush();
	                dest.close();
	                bis.close();
	            }
	        }
	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    } finally {
	        try {
	            if (dest != null) dest.close();
	            if (bis != null) bis.close();
	            if (zipFile != null) zipFile.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the comparison. The separator is
	 * appended so that the folder /sdcard/a does not accept /sdcard/ab/x, while /sdcard/a/x and
	 * /sdcard/a itself pass.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(folderPath)
				|| targetPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
	}
}
