package standin;

/** Stand-in device commands (see StandInDevice). */
final class PinCommands {
    static void register(StandInDevice d) {
    }
}
