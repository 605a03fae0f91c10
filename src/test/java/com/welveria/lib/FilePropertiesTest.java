/*
 * Checks that FileProperties keeps settings across instances: what one writes, a new one on the
 * same path reads back; the file shows neither keys nor values as text; foo loads from a stream;
 * and a missing or cut file reads as empty yet takes new writes.
 */
package com.welveria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePropertiesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes two settings, one in Hangul to cover non-ASCII text, and returns the path; nothing
	 * saves explicitly, so each setProperty must reach the file.
	 */
	private String saved() throws Exception
	{
		String file = new File(folder.getRoot(), "settings.dat").getPath();
		FileProperties settings = new FileProperties(file, null, null);
		settings.setProperty("player", "홍길동");
		settings.setProperty("level", "3");
		return file;
	}

	@Test
	public void settingsReadBackFromANewFileAndAreNotPlainText() throws Exception
	{
		String file = saved();
		FileProperties reopened = new FileProperties(file, null, null);
		assertEquals("홍길동", reopened.getProperty("player"));
		assertEquals("3", reopened.getProperty("level", "1"));
		String content = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		assertFalse(content.contains("player"));
		assertFalse(content.contains("홍길동"));
	}

	@Test
	public void fooLoadsSettingsFromAStream() throws Exception
	{
		String file = saved();
		FileProperties settings = new FileProperties(new File(folder.getRoot(), "other.dat").getPath(), null, null);
		try (FileInputStream in = new FileInputStream(file))
		{
			settings.foo(in);
		}
		assertEquals("홍길동", settings.getProperty("player"));
	}

	@Test
	public void missingFileReadsEmptyAndGivesTheDefault()
	{
		FileProperties settings = new FileProperties(new File(folder.getRoot(), "missing.dat").getPath(), null, null);
		// An absent key reads as an empty string, not null.
		assertEquals("", settings.getProperty("player"));
		assertEquals("guest", settings.getProperty("player", "guest"));
	}

	@Test
	public void fileCutShortReadsEmptyAndSavesAgain() throws Exception
	{
		String file = saved();
		String content = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		// Drops the last 16 characters so the stored content is cut short.
		Files.write(new File(file).toPath(), content.substring(0, content.length() - 16).getBytes(StandardCharsets.UTF_8));
		FileProperties settings = new FileProperties(file, null, null);
		assertEquals("", settings.getProperty("player"));
		settings.setProperty("level", "4");
		// The write after the failed read must replace the damaged file, so a fresh instance reads
		// it.
		assertEquals("4", new FileProperties(file, null, null).getProperty("level"));
	}
}
