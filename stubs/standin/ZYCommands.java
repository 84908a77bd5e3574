package standin;

/** Stand-in device commands (see StandInDevice). */
final class ZYCommands {
    static void register(StandInDevice d) {
    }
}
