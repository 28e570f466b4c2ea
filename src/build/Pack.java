import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Build step: zips a data folder and XORs the zip with the key's bytes, as LessonListActivity.unzip
 * reads it. Usage: java Pack.java KEY FOLDER OUT [PREFIX]. Entry names are PREFIX plus the path
 * under FOLDER; a folder whose name ends in .zip goes in as one plain inner zip.
 */
public class Pack {
	public static void main(String[] args) throws IOException {
		byte[] key = args[0].getBytes();
		byte[] zip = zip(new File(args[1]), args.length > 3 ? args[3] : "");
		for (int i = 0; i < zip.length; i++)
			zip[i] ^= key[i % key.length];
		File out = new File(args[2]);
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), zip);
	}

	static byte[] zip(File folder, String prefix) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			add(zos, folder, prefix);
		}
		return bytes.toByteArray();
	}

	static void add(ZipOutputStream zos, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			boolean inner = f.getName().endsWith(".zip");
			if (f.isDirectory() && !inner) {
				add(zos, f, prefix + f.getName() + "/");
				continue;
			}
			zos.putNextEntry(new ZipEntry(prefix + f.getName()));
			zos.write(inner ? zip(f, "") : Files.readAllBytes(f.toPath()));
			zos.closeEntry();
		}
	}
}
