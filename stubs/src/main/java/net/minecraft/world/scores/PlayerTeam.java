// Stand-in (stubs/) for Minecraft's scoreboard team: members of one team are allies.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isAlliedTo(PlayerTeam other) {
        return other != null && this == other;
    }
}
