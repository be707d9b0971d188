/*
 * Connects Logback to SLF4J through a supplied Configurator: initialize builds, configures and
 * starts a LoggerContext named "default", then creates the marker factory and MDC adapter that the
 * getters hand out; every getter except the API version returns null until initialize has run.
 */
package fleet.util.logging.logback

import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.spi.Configurator
import ch.qos.logback.classic.spi.LogbackServiceProvider
import ch.qos.logback.classic.util.LogbackMDCAdapter
import ch.qos.logback.core.Context
import org.slf4j.ILoggerFactory
import org.slf4j.IMarkerFactory
import org.slf4j.helpers.BasicMarkerFactory
import org.slf4j.spi.MDCAdapter
import org.slf4j.spi.SLF4JServiceProvider

@Suppress("unused")
class FleetLogbackServiceProvider(
  val configurator: Configurator,
) : SLF4JServiceProvider {
  private var defaultLoggerContext: LoggerContext? = null

  private var markerFactory: IMarkerFactory? = null
  private var mdcAdapter: LogbackMDCAdapter? = null

  override fun initialize() {
    defaultLoggerContext = LoggerContext().also { loggerContext ->
      loggerContext.name = "default"
      // The context is attached before configure runs, so the configurator works against this
      // context.
      configurator.context = loggerContext
      configurator.configure(loggerContext)
      loggerContext.start()
    }

    markerFactory = BasicMarkerFactory()
    mdcAdapter = LogbackMDCAdapter()

    // Links the adapter returned by getMDCAdapter to this context, so MDC values put through SLF4J
    // reach its log events.
    defaultLoggerContext?.mdcAdapter = mdcAdapter
  }

  /**
   * LoggerContext implements ILoggerFactory itself, so it is returned directly.
   */
  override fun getLoggerFactory(): ILoggerFactory? =
    defaultLoggerContext

  override fun getMarkerFactory(): IMarkerFactory? =
    markerFactory

  override fun getMDCAdapter(): MDCAdapter? =
    mdcAdapter

  override fun getRequestedApiVersion(): String =
    LogbackServiceProvider.REQUESTED_API_VERSION
}
