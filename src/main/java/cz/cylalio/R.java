package cz.cylalio;

public final class R {
}
