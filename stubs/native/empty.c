/* Stand-in: an empty library. NativeAPI loads FormatConversion, jnidispatch, NPQos and PlayCtrl
 * before ezwatch and stops at the first one missing; nothing in them is called. */
