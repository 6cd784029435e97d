/*
 * Exercises the io helpers on files in a JUnit temporary folder. The tests cover Zip and UnZip
 * round trips, refusal of entries that would land outside the target, FileSystem create, copy,
 * move and delete, and a JavaExcel sheet read back with jxl. The write and read helpers use UTF-8
 * and create missing parent folders, so expected contents are compared as strings.
 */
package org.selvovel.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creating the parents lets names with subpaths, such as "sub/deeper/b.txt", be written in
		// one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	@Test
	public void zipThenUnzipGivesTheSameTree() throws Exception {
		File src = tmp.newFolder("src");
		write(src, "a.txt", "alpha");
		write(src, "sub/deeper/b.txt", "beta");
		String zipFile = tmp.getRoot() + "/tree.zip";
		// Directory paths are passed with a trailing slash. doZip("") starts at the source root,
		// so entry names are relative to it.
		Zip zip = new Zip(src + "/", zipFile);
		zip.doZip("");
		zip.close();
		File out = tmp.newFolder("out");
		assertTrue(new UnZip().doUnZip(zipFile, out + "/"));
		assertEquals("alpha", read(out, "a.txt"));
		assertEquals("beta", read(out, "sub/deeper/b.txt"));

		// doFileZip packs a single file, and unzipping it yields only a.txt with no folder around
		// it.
		Zip one = new Zip(src + "/a.txt", tmp.getRoot() + "/one.zip");
		one.doFileZip();
		one.close();
		File single = tmp.newFolder("single");
		assertTrue(new UnZip().doUnZip(tmp.getRoot() + "/one.zip", single + "/"));
		assertArrayEquals(new String[] { "a.txt" }, single.list());
	}

	@Test
	public void unzipSkipsEntriesOutsideTheTarget() throws Exception {
		String zipFile = tmp.getRoot() + "/evil.zip";
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		// "../evil.txt" and "a/../../evil2.txt" resolve above the target, and "/abs.txt" is
		// absolute. Only "ok.txt" stays inside the target.
		for (String name : new String[] { "../evil.txt", "a/../../evil2.txt", "/abs.txt", "ok.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes("UTF-8"));
		}
		out.close();
		// The target is nested under x, so the folder one level above it is still inside the
		// temporary folder and can be checked.
		File target = tmp.newFolder("x", "target");
		UnZip unzip = new UnZip();
		// doUnZip still returns true when entries are skipped, and the skipped absolute name is
		// reported in getErrorInfo.
		assertTrue(unzip.doUnZip(zipFile, target + "/"));
		assertArrayEquals(new String[] { "ok.txt" }, target.list());
		assertFalse(new File(target.getParentFile(), "evil.txt").exists());
		assertFalse(new File(tmp.getRoot(), "evil2.txt").exists());
		assertTrue(unzip.getErrorInfo().contains("/abs.txt"));
	}

	@Test
	public void fileSystemCopyMoveAndDelete() throws Exception {
		FileSystem fs = new FileSystem();
		String root = tmp.getRoot().getPath();
		assertTrue(fs.createDirectory(root + "/d/e"));
		// Creating a directory or file that already exists returns false.
		assertFalse(fs.createDirectory(root + "/d/e"));
		assertTrue(fs.createNewFile(root + "/d/e", "new.txt"));
		assertFalse(fs.createNewFile(root + "/d/e", "new.txt"));
		write(new File(root, "d"), "f.txt", "text");

		assertTrue(fs.copyFile(root + "/d/f.txt", root + "/copy.txt"));
		assertEquals("text", read(tmp.getRoot(), "copy.txt"));
		// copyFile refuses a directory as its source.
		assertFalse(fs.copyFile(root + "/d", root + "/x.txt"));
		assertTrue(fs.copyDirectory(root + "/d", root + "/d2"));
		assertEquals("text", read(tmp.getRoot(), "d2/f.txt"));
		assertTrue(new File(root, "d2/e/new.txt").exists());
		assertFalse(fs.copyDirectory(root + "/none", root + "/d3"));

		assertTrue(fs.moveDirectory(root + "/d2", root + "/m"));
		assertFalse(new File(root, "d2").exists());
		write(new File(root, "m2"), "keep.txt", "k");
		write(new File(root, "m2"), "f.txt", "old");
		// Moving onto an existing directory merges the two. m's f.txt replaces the old one,
		// keep.txt stays, and m itself is removed.
		assertTrue(fs.moveDirectory(root + "/m", root + "/m2"));
		assertEquals("text", read(tmp.getRoot(), "m2/f.txt"));
		String[] moved = fs.getList(root + "/m2");
		Arrays.sort(moved);
		assertArrayEquals(new String[] { "e", "f.txt", "keep.txt" }, moved);
		assertFalse(new File(root, "m").exists());
		// Moving a source that no longer exists fails.
		assertFalse(fs.moveDirectory(root + "/m", root + "/m3"));

		assertTrue(fs.deleteDirectory(root + "/m2"));
		assertFalse(new File(root, "m2").exists());
		assertFalse(fs.deleteDirectory(root + "/m2"));
	}

	@Test
	public void excelFileReadsBack() throws Exception {
		Vector<Vector<String>> data = new Vector<Vector<String>>();
		data.add(new Vector<String>(Arrays.asList("name", "age")));
		// Rows may differ in length: the second row has one cell, and the sheet still has exactly
		// 2 rows.
		data.add(new Vector<String>(Arrays.asList("AAA")));
		String file = tmp.getRoot() + "/t.xls";
		assertTrue(new JavaExcel().newExcelFile(data, file));
		Workbook book = Workbook.getWorkbook(new File(file));
		Sheet sheet = book.getSheet(0);
		// getCell takes the column first and then the row, so (1, 0) is "age" in the header row.
		assertEquals("age", sheet.getCell(1, 0).getContents());
		assertEquals("AAA", sheet.getCell(0, 1).getContents());
		assertEquals(2, sheet.getRows());
		book.close();
		// A missing parent folder makes newExcelFile return false.
		assertFalse(new JavaExcel().newExcelFile(data, tmp.getRoot() + "/no/such/dir/t.xls"));
	}
}
