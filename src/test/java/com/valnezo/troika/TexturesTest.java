package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import stubs.Gpu;

public class TexturesTest extends AppTest {

	static final int[] SQUARE = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

	Gpu gpu;

	@Before
	public void surface() {
		gpu = new Gpu();
		activity.mRenderer.onSurfaceCreated(gpu.gl(), null);
	}

	static String save(String name, int width, int... colors) throws Exception {
		String path = FilesManager.getInternalMemoryPath() + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(colors, width, colors.length / width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	static String rgba(Gpu.Call texImage) {
		IntBuffer pixels = (IntBuffer) texImage.args[8];
		ByteBuffer bytes = ByteBuffer.allocate(pixels.limit() * 4).order(ByteOrder.nativeOrder());
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < pixels.limit(); i++) {
			bytes.putInt(pixels.get(i));
		}
		for (byte b : bytes.array()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	List<String> levels() {
		List<String> levels = new ArrayList<String>();
		for (Gpu.Call call : gpu.calls("glTexImage2D")) {
			levels.add(call.args[1] + ":" + call.args[3] + "x" + call.args[4]);
		}
		return levels;
	}

	@Test
	public void textureReachesGlFlippedInRgbaWithEveryMipLevel() throws Exception {
		save("t.png", 2, SQUARE);
		save("wide.png", 5, new int[15]);
		assertEquals(1, TexturesManager.loadTexture("internal/t.png"));
		assertEquals("0000ffffffffffffff0000ff00ff00ff", rgba(gpu.calls("glTexImage2D").get(0)));
		assertEquals(2, TexturesManager.getLastLoadedTextureWidth());
		gpu.calls.clear();
		assertEquals(2, TexturesManager.loadTexture("internal/wide.png"));
		assertEquals(Arrays.asList("0:5x3", "1:2x1", "2:1x1"), levels());
		assertEquals(0, TexturesManager.loadTexture("internal/missing.png"));
	}

	@Test
	public void alphaTextureTakesItsAlphaFromTheSecondImage() throws Exception {
		save("t.png", 2, SQUARE);
		save("a.png", 2, 0xff101010, 0xff202020, 0xff303030, 0xff404040);
		assertEquals(1, TexturesManager.loadTextureWithAlpha("internal/t.png", "internal/a.png"));
		assertEquals("0000ff30ffffff40ff00001000ff0020", rgba(gpu.calls("glTexImage2D").get(0)));
		assertEquals(Arrays.asList("0:2x2", "1:1x1"), levels());
	}

	@Test
	public void threadedTextureUploadRunsOnTheGlThread() throws Exception {
		save("t.png", 2, SQUARE);
		TexturesManager.loadTextureInSeparateThread("internal/t.png", 7);
		for (int i = 0; i < 200 && gpu.calls("glTexImage2D").isEmpty(); i++) {
			Thread.sleep(50);
		}
		Gpu.Call upload = gpu.calls("glTexImage2D").get(0);
		assertTrue(upload.thread, upload.thread.startsWith("GLThread"));
		assertEquals(7, gpu.calls("glBindTexture").get(0).args[1]);
		assertEquals("0000ffffffffffffff0000ff00ff00ff", rgba(upload));
	}

	@Test
	public void engineGetsTextureDataAsRgbaBytes() throws Exception {
		save("t.png", 2, SQUARE);
		clearCalls();
		TexturesManager.loadTextureData("internal/t.png");
		assertEquals(Arrays.asList("setJavaReturnedBytes 16 ff0000ff00ff00ff0000ffffffffffff"), calls());
		assertEquals(256, TexturesManager.findClosestPOT(300));
		assertEquals(512, TexturesManager.findClosestPOT(512));
		assertEquals(5000, TexturesManager.findClosestPOT(5000));
	}

	@Test
	public void missingImagesLeaveNoFileAndGiveTheEngineOneZeroByte() throws Exception {
		String missing = FilesManager.getInternalMemoryPath() + "missing.png";
		TexturesManager.scaleBitmap(missing, 4, 6);
		assertFalse(new File(missing).exists());
		TexturesManager.cropAndScaleBitmap(missing, 2, 2);
		clearCalls();
		TexturesManager.loadTextureData("internal/missing.png");
		assertEquals(Arrays.asList("setJavaReturnedBytes 1 00"), calls());
	}

	static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}

	@Test
	public void imageFilesAreScaledAndSaved() throws Exception {
		String path = save("s.png", 2, SQUARE);
		TexturesManager.scaleBitmap(path, 4, 6);
		assertEquals(Arrays.asList(4, 6), Arrays.asList(decode(path).getWidth(), decode(path).getHeight()));

		String raw = FilesManager.getInternalMemoryPath() + "pixels.raw";
		Files.write(Paths.get(raw), new byte[] {0, (byte) 255, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255});
		String saved = FilesManager.getInternalMemoryPath() + "saved.png";
		TexturesManager.saveBitmapToFile(raw, saved, 2, 1);
		assertEquals(Color.GREEN, decode(saved).getPixel(0, 0));
		assertEquals(Color.WHITE, decode(saved).getPixel(1, 0));
	}

	@Test
	public void landscapeImageIsCroppedToItsCentreAndFlipped() throws Exception {
		int g = Color.GREEN, r = Color.RED, b = Color.BLUE;
		String path = save("c.png", 8, g, g, g, r, r, g, g, g, g, g, g, r, r, g, g, g,
				g, g, g, b, b, g, g, g, g, g, g, b, b, g, g, g);
		TexturesManager.cropAndScaleBitmap(path, 2, 2);
		Bitmap cropped = decode(path);
		assertEquals(Arrays.asList(2, 2), Arrays.asList(cropped.getWidth(), cropped.getHeight()));
		assertEquals(Arrays.asList(b, b, r, r), Arrays.asList(cropped.getPixel(0, 0), cropped.getPixel(1, 0),
				cropped.getPixel(0, 1), cropped.getPixel(1, 1)));
	}

	@Test
	public void savedImageIsMirroredAndWrittenAsJpeg() throws Exception {
		ByteBuffer pixels = ByteBuffer.allocate(16 * 8 * 4);
		for (int i = 0; i < 16 * 8; i++) {
			pixels.put(i % 16 < 8 ? new byte[] {0, (byte) 255, 0, (byte) 255} : new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255});
		}
		String raw = FilesManager.getInternalMemoryPath() + "pixels.raw";
		Files.write(Paths.get(raw), pixels.array());
		String saved = FilesManager.getInternalMemoryPath() + "saved.jpg";
		TexturesManager.saveBitmapToFileWithOptions(raw, saved, "flipX.jpg", 16, 8);
		assertEquals((byte) 0xd8, Files.readAllBytes(Paths.get(saved))[1]);
		assertTrue(Color.red(decode(saved).getPixel(2, 4)) > 200);
		assertTrue(Color.red(decode(saved).getPixel(13, 4)) < 50);
	}
}
