package com.drarara.xdi.designer.core.services;

import com.drarara.xdi.designer.core.utils.ParameterBuilder;

import java.io.File;
import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.URI;

public interface IGenerationService {

	interface LoggingConfiguration {
		PrintStream getErrorPrintStream();

		PrintStream getOutputPrintStream();

		int getLogLevel();

		Consumer<Exception> getExceptionHandler();
		
		/**
		 * Override this method to return a specific writer for generation
		 * messages.
		 * 
		 * @return a Writer instance, null by default
		 */
		default Writer createGenerationMessageWriter() {
			// A null result means there is no dedicated writer for generation messages.
			return null;
		}
	}

	interface LoggingConfigurationFactory {
		/**
		 * Options are keyed by LoggingConfigurationOption, with values of any type.
		 */
		LoggingConfiguration create(ParameterBuilder<LoggingConfigurationOption, Object> parameters);
	}

	/**
	 * Keys accepted by LoggingConfigurationFactory.create.
	 */
	enum LoggingConfigurationOption {
		STD_PRINT_STREAM, ERR_PRINT_STREAM, CONSOLE_NAME
	}

	interface EnvironmentInitializer {
		/**
		 * Called when the a generation is triggered
		 */
		void initEnvironment();

		/**
		 * Called during the generation workflow to set the antTask options
		 */
		Map<String, String> getAntOptions();

		/**
		 * Builds an initializer from plain values; either argument may be null.
		 */
		static EnvironmentInitializer of(Map<String, String> antOptions, Runnable initEnvironmentOperation) {
			return new EnvironmentInitializer() {
				
				Map<String, String> options;
				Runnable envInitializer;
				{
					// A null map is replaced by an empty HashMap, so getAntOptions never returns
					// null. A non-null map is kept as given, not copied, so changes are seen on
					// both sides.
					this.options = antOptions==null ? new HashMap<String, String>() : antOptions;
					this.envInitializer=initEnvironmentOperation;
				}

				@Override
				public void initEnvironment() {
					// A null operation makes initEnvironment do nothing.
					if (envInitializer != null) {
						envInitializer.run();
					}
				}

				@Override
				public Map<String, String> getAntOptions() {
					return this.options;
				}
			};
		}
	}

	/**
	 * Generate the Delivery package on a synchronous way.
	 * 
	 * @param modelUri   The resource URI of the process (mdi.xml).
	 */
	public void buildPackage(URI modelUri, boolean phoenix);

	/**
	 * interface that handle the completion of a task
	 * 
	 * @param result the object created with the {@link ITaskSynchronizer#executeTask(String, URI, EnvironmentInitializer, ITaskDoneHandler)} method
	 */
	public static interface ITaskDoneHandler<T> {
		/**
		 * Called with the status of the task and its result of type T.
		 */
		public void handleTaskDone(IStatus status, T result);
	}

	/**
	 * Build Delivery on a asynchronous way.
	 * This builds a delivery of the process with the supplied URI and notifies
	 * the given handler.
	 *
	 * @param handler
	 */
	public void buildDelivery(URI modelUri, ITaskDoneHandler<String> handler);

	
	/**
	 * Convert the given delivery to text
	 * 
	 * @param deliveryUri
	 */
	public void convertDeliveryToText(URI deliveryUri);

	/**
	 * Build the documentation on asynchronous way.
	 * 
	 * @param modelUri   The resource URI of the process (mdi.xml).
	 * @param handler    Handler notified of the result
	 */
	public void buildDocumentation(URI modelUri, ITaskDoneHandler<String> handler);


	public interface ITaskSynchronizer {

		/**
		 * boolean indicating whether or not a task is currently running
		 * 
		 * @return true is task is running
		 */
		public boolean isBusy();

		/**
		 * Runs the task, the handler receives the T object resulting from it
		 */

		public <T> void executeTask(String taskId, URI uri, EnvironmentInitializer initializer,
				ITaskDoneHandler<T> handler);
	}

	/**
	 * Thrown when a Synchronizer is already running
	 */
	public static class SynchronizerBusyException extends Exception {
	};

	/**
	 * Receives exceptions raised while a generation job is executing.
	 */
	interface GenerationExceptionHandler {
		void handleJobExecutionError(Exception exception);
	}

	/**
	 * Service that manage the image generation
	 * 
	 *
	 */
	public interface IGenerationImageService {

		/**
		 * Generate the images of the given models
		 * 
		 * @param debugModelIds
		 * @param outputFolder
		 */
		public void generateById(List<String> debugModelIds, String outputFolder);

		/**
		 * Save the image of the given model as a png file.
		 * 
		 * @param outputFile
		 * @param modelURI
		 */
		public void saveImageAsPNG(File outputFile, URI modelURI);

		/**
		 * Clears the images held by this service.
		 */
		public void clearImages();

	}

}
