package standin;

/** Stand-in device commands (see StandInDevice). */
final class EnvelopeCommands {
    static void register(StandInDevice d) {
    }
}
