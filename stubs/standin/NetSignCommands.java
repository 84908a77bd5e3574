package standin;

/** Stand-in device commands (see StandInDevice). */
final class NetSignCommands {
    static void register(StandInDevice d) {
    }
}
