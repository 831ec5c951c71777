/*
 * Saves EMF models that have platform resource URIs as plain files under a build folder inside the
 * workspace location instead of into the workspace itself. The build path is formed from the URI
 * segments, missing parent folders are created, and a buffered file stream is returned. When that
 * stream closes, the model resolver service is asked to refresh the URI, and the file's
 * modification time is written to the caller's response map if one was given.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.services.XDIModelURIResolver;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.PlatformResourceURIHandlerImpl;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * A platform resource URI handler that saves models into the build area rather than the user's platform.
 */
public class BuiltPlatformResourceURIHandler extends PlatformResourceURIHandlerImpl {
  public static final String INDY_BUILD_FOLDER = ".indy.build"; //$NON-NLS-1$ 


  /**
   * Resolves the workspace instance location through the injector and appends the build folder
   * name to its URL path.
   */
  public static IPath getBuildFolder() {
    final Location workspaceLocation = E4InjectorHelper.getService(Location.class, Location.INSTANCE_FILTER);

    return new Path(workspaceLocation.getURL().getPath() + "/" + BuiltPlatformResourceURIHandler.INDY_BUILD_FOLDER); //$NON-NLS-1$ 
  }

  Logger logger = LogManager.getLogger(BuiltPlatformResourceURIHandler.class);
  /**
   * Looked up once per handler instance, when the handler is constructed.
   */
  Location workspaceLocation = E4InjectorHelper.getService(Location.class, Location.INSTANCE_FILTER);


  @Override
  public OutputStream createOutputStream(final URI uri, final Map<?, ?> options) throws IOException {

    // EMF's response option, if present, is the map that receives the saved file's timestamp.
    final Map<Object, Object> response = options == null ? null : (Map<Object, Object>) options.get(URIConverter.OPTION_RESPONSE);
    IPath buildPath = BuiltPlatformResourceURIHandler.getBuildFolder();
    // Segment 1 is the project name and segment 2 is skipped, so
    // platform:/resource/P/src/models/m.xmi is written to the build folder as P/models/m.xmi.
    buildPath = buildPath.append("/" + URI.decode(uri.segment(1))); //$NON-NLS-1$

    // 3 Initially (position of the first needed segment)
    for (int i = 3; i < uri.segmentCount(); ++i) {
      buildPath = buildPath.append("/" + URI.decode(uri.segment(i))); //$NON-NLS-1$
    }
    final IPath path = buildPath;

    if (!path.toFile().getParentFile().exists()) {
      path.toFile().getParentFile().mkdirs();
    }

    return new BufferedOutputStream(new FileOutputStream(path.toFile()) {


      @Override
      public void close() throws IOException {

        try {
          // The stream is closed before the refresh, so the resolver sees the complete file.
          super.close();

          refreshResource();
        } finally {
          // In the finally block, so the timestamp is recorded even when closing fails; refresh
          // errors are already caught and logged.
          if (response != null) {
            response.put(URIConverter.RESPONSE_TIME_STAMP_PROPERTY, Long.valueOf(path.toFile().lastModified()));
          }
        }
      }


      private void refreshResource() {
        try {
          final XDIModelURIResolver uriResolver = E4InjectorHelper.getService(XDIModelURIResolver.class);
          uriResolver.refreshResurce(uri);

        } catch (final Exception e) {
          logger.error("Failes to refresh {}", path, e); //$NON-NLS-1$
        }
      }


      @Override
      public void flush() throws IOException {
        super.flush();
      }

    });
  }
}
