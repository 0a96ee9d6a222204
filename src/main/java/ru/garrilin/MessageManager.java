package ru.garrilin;

import java.io.File;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Player-facing texts from messages.yml in the data folder. {name} placeholders are filled from
 * the given map.
 */
public class MessageManager {
    private final FileConfiguration messages;

    public MessageManager(GarriLin plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // On first run, copies the bundled messages.yml into the data folder.
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public String getMessage(String path) {
        return getMessage(path, null);
    }

    /**
     * A key missing from the file gives the key itself; a null map replaces nothing.
     */
    public String getMessage(String path, Map<String, String> vars) {
        String text = messages.getString(path);
        if (text == null) return path;
        if (vars != null) {
            for (Map.Entry<String, String> var : vars.entrySet()) {
                text = text.replace("{" + var.getKey() + "}", var.getValue());
            }
        }
        return text;
    }

    public void sendMessage(Player p, String path) {
        p.sendMessage(getMessage(path));
    }

    public void sendMessage(Player p, String path, Map<String, String> vars) {
        p.sendMessage(getMessage(path, vars));
    }
}
