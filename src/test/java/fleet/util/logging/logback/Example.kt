/*
 * Starts a logback provider with logback's basic configuration and logs each argument at info.
 */
package fleet.util.logging.logback

import ch.qos.logback.classic.BasicConfigurator

fun main(args: Array<String>) {
  val provider = FleetLogbackServiceProvider(BasicConfigurator()).apply { initialize() }
  val logger = provider.getLoggerFactory()!!.getLogger("example")
  args.forEach { logger.info(it) }
}
