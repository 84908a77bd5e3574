package standin;

/** Stand-in device commands (see StandInDevice). */
final class SignatureCommands {
    static void register(StandInDevice d) {
    }
}
