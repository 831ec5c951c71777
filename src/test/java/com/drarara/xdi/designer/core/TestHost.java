package com.drarara.xdi.designer.core;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The one host that every test class of the JVM shares, started on a fresh workspace under
 * target/ and stopped when the JVM ends.
 */
public final class TestHost {

	private static DesignerHost host;

	private TestHost() {
	}

	public static synchronized DesignerHost get() throws Exception {
		if (host == null) {
			File workspace = new File("target/test-workspace"); //$NON-NLS-1$
			deleteTree(workspace.toPath());
			host = DesignerHost.start(workspace);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					host.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
		}
		return host;
	}

	public static IRegistryService registryService() throws Exception {
		return get().getRegistryService();
	}

	public static void deleteTree(Path root) throws IOException {
		if (Files.exists(root)) {
			try (Stream<Path> s = Files.walk(root)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
