/*
 * Integer codes for the sandbox (0) and production (1) push environments.
 */
package utility

class PushEnviorment
{
  companion object 
  {
    val SANDBOX = 0
    val PRODUCTION = 1
  } 
}
