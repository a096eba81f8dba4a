package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;

public class FilesTest extends AppTest {

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void engineReadsAssetsAndTellsWhichExist() throws Exception {
		clearCalls();
		FilesManager.loadFileFromAssets("assets/a.txt");
		assertEquals(Arrays.asList("setJavaReturnedBytes 6 68656c6c6f00"), calls());
		assertEquals(1, FilesManager.doesFileExistInAssets("assets/a.txt"));
		assertEquals(0, FilesManager.doesFileExistInAssets("assets/missing.txt"));
	}

	@Test
	public void missingAssetGivesOneZeroByteAndPathsWithoutAssetsGiveNothing() throws Exception {
		clearCalls();
		FilesManager.loadFileFromAssets("assets/missing.txt");
		FilesManager.loadFileFromAssets("a.txt");
		assertEquals(Arrays.asList("setJavaReturnedBytes 1 00"), calls());
		assertEquals(0, FilesManager.doesFileExistInAssets("a.txt"));
	}

	@Test
	public void storageHelpersMakeCopyAndDelete() throws Exception {
		String internal = FilesManager.getInternalMemoryPath();
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", internal);
		assertTrue(new File(FilesManager.getExternalMemoryPath()).isDirectory());
		FilesManager.initExternalStorage();

		assertEquals(1, FilesManager.createFolder(internal + "maps"));
		assertEquals(1, FilesManager.doesFolderExist(internal + "maps"));
		write(internal + "maps/a.bin", "route");
		FilesManager.copyFile(internal + "maps/a.bin", internal + "b.bin");
		assertEquals("route", read(internal + "b.bin"));
		FilesManager.deleteFile(internal + "b.bin");
		assertFalse(new File(internal + "b.bin").exists());
		assertTrue(FilesManager.getTime().matches("\\d{8}T\\d{6}"));
	}

	@Test
	public void aFileIsNoFolderAndAnExistingPathIsNotCreatedAgain() throws Exception {
		String file = FilesManager.getInternalMemoryPath() + "plain.txt";
		write(file, "x");
		assertEquals(0, FilesManager.doesFolderExist(file));
		assertEquals(0, FilesManager.createFolder(file));
		assertEquals(0, FilesManager.doesFolderExist(FilesManager.getInternalMemoryPath() + "none"));
	}

	@Test
	public void bundledVideosAreCopiedAndExistingOnesKept() throws Exception {
		String clip = FilesManager.getInternalMemoryPath() + "video/clip.mp4";
		FilesManager.copyAPKDirContentsToInternalStorage();
		assertEquals("clip", read(clip));
		write(clip, "edited");
		FilesManager.copyAPKDirContentsToInternalStorage();
		assertEquals("edited", read(clip));
	}

	@Test
	public void archivesFromAssetsAndPathsAreExtracted() throws Exception {
		String internal = FilesManager.getInternalMemoryPath();
		FilesManager.unzip("assets/pack.zip", internal + "fromAsset");
		assertEquals("zipped", read(internal + "fromAsset/inner.txt"));
		FilesManager.unzip("/assets/pack.zip", internal + "fromSlash");
		assertEquals("zipped", read(internal + "fromSlash/inner.txt"));
		FilesManager.unzip("/assets/pack.zip", internal + "fromSlashWithPassword", "pass");
		assertEquals("zipped", read(internal + "fromSlashWithPassword/inner.txt"));

		ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(internal + "plain.zip"));
		out.putNextEntry(new ZipEntry("note.txt"));
		out.write("plain".getBytes("UTF-8"));
		out.close();
		FilesManager.unzip(internal + "plain.zip", internal + "fromPath");
		assertEquals("plain", read(internal + "fromPath/note.txt"));
	}

	@Test
	public void encryptedArchiveIsExtractedWithItsPassword() throws Exception {
		String internal = FilesManager.getInternalMemoryPath();
		write(internal + "secret.txt", "hidden");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("pass");
		new ZipFile(internal + "locked.zip").addFile(new File(internal + "secret.txt"), parameters);

		FilesManager.unzip(internal + "locked.zip", internal + "opened", "pass");
		assertEquals("hidden", read(internal + "opened/secret.txt"));
	}
}
