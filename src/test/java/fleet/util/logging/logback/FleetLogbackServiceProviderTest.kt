/*
 * Checks that the provider exposes nothing before initialize and afterwards routes MDC values and
 * markers into a started logger context, captured by a list appender on the root logger.
 */
package fleet.util.logging.logback

import ch.qos.logback.classic.*
import ch.qos.logback.classic.spi.*
import ch.qos.logback.core.read.ListAppender
import ch.qos.logback.core.spi.ContextAwareBase
import kotlin.test.*

class FleetLogbackServiceProviderTest {
  private val events = ListAppender<ILoggingEvent>()
  // assertSame proves the provider sets the configurator's context before calling configure with
  // that same context.
  private val provider = FleetLogbackServiceProvider(object : ContextAwareBase(), Configurator, LoggerContextListener {
    override fun configure(loggerContext: LoggerContext): Configurator.ExecutionStatus {
      assertSame(context, loggerContext)
      loggerContext.addListener(this)
      loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(events)
      return Configurator.ExecutionStatus.NEUTRAL
    }

    // ListAppender ignores events until started, so it starts with the context.
    override fun onStart(loggerContext: LoggerContext) = events.start()
    override fun onReset(loggerContext: LoggerContext) {}
    override fun onStop(loggerContext: LoggerContext) {}
    override fun onLevelChange(logger: Logger, level: Level) {}
    override fun isResetResistant() = false
  })

  @Test
  fun logsThroughStartedContextAfterInitialize() {
    // The elvis chain is null only when all three accessors return null.
    assertNull(provider.getLoggerFactory() ?: provider.getMarkerFactory() ?: provider.getMDCAdapter())
    provider.initialize()
    val context = provider.getLoggerFactory() as LoggerContext
    assertEquals("default", context.name)
    provider.getMDCAdapter()!!.put("user", "ann")
    context.getLogger("job").info(provider.getMarkerFactory()!!.getMarker("audit"), "hi")
    // single() fails unless exactly one event was captured.
    val event = events.list.single()
    assertEquals("ann", event.mdcPropertyMap["user"])
    assertEquals("audit", event.markerList.single().name)
  }
}
