package net.lordarel.app_43249;

public class InteractiveMap {
}
