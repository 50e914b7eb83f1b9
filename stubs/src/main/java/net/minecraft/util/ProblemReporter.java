// Stand-in for Minecraft's load problem reporter; DISCARDING drops every problem.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
