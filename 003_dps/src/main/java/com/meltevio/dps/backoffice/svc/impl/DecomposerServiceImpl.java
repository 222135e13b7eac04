package com.meltevio.dps.backoffice.svc.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.dps.backoffice.svc.api.DecomposerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.springframework.stereotype.Service;

/**
 * Decomposes archives; the plug-in "ZIP" extracts zip archives. The rules DEPOSIT_DECOMPOSITION_RULES
 * name the plug-in for a file extension.
 */
@Service("DecomposerService/local")
public class DecomposerServiceImpl implements DecomposerService {

	private static final ExLogger log = ExLogger.getExLogger(DecomposerServiceImpl.class);

	static final String ZIP_PLUGIN = "ZIP";

	public boolean decomposeFile(String archivePath, String targetDir, String pluginName) {
		if (!ZIP_PLUGIN.equals(pluginName)) {
			log.error("No decomposer plug-in named {0} for {1}", String.valueOf(pluginName), archivePath);
			return false;
		}
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
			unzip(zip, new File(targetDir).getCanonicalFile().toPath());
			return true;
		} catch (IOException e) {
			log.error("Unable to extract {0} into {1}", e, archivePath, targetDir);
			return false;
		}
	}

	private static void unzip(ZipInputStream zip, Path target) throws IOException {
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			Path path = target.resolve(entry.getName()).normalize();
			if (!path.startsWith(target)) {
				throw new IOException("Entry " + entry.getName() + " leads out of " + target);
			}
			if (entry.isDirectory()) {
				Files.createDirectories(path);
			} else {
				Files.createDirectories(path.getParent());
				Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
