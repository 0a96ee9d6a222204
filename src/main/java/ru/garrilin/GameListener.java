package ru.garrilin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class GameListener implements Listener {
  private final GarriLin plugin;

  public GameListener(GarriLin plugin) {
    this.plugin = plugin;
  }

  // 1. Защита блоков
  @EventHandler
  public void onBlockBreak(BlockBreakEvent e) {
    Player p = e.getPlayer();
    if (p.hasPermission("bh.admin") && p.getGameMode() == GameMode.CREATIVE) return;

    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        e.setCancelled(true);
      }
    }
  }

  @EventHandler
  public void onBlockPlace(BlockPlaceEvent e) {
    Player p = e.getPlayer();
    if (p.hasPermission("bh.admin") && p.getGameMode() == GameMode.CREATIVE) return;

    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        e.setCancelled(true);
      }
    }
  }

  @EventHandler
  public void onDrop(PlayerDropItemEvent e) {
    Player p = e.getPlayer();
    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        e.setCancelled(true); // Запрещаем игрокам выбрасывать предметы на арене
      }
    }
  }

  // 2. Обработка смерти и урона
  // Runs after onPvP and skips a hit that is already cancelled, so a cancelled hit kills no one.
  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onEntityDamage(EntityDamageEvent e) {
    if (!(e.getEntity() instanceof Player)) return;
    Player p = (Player) e.getEntity();

    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        // Если арена в стадии подготовки — отменяем абсолютно весь урон
        if (arena.getState() != Arena.GameState.IN_GAME) {
          e.setCancelled(true);
          return;
        }

        // Если во время игры игрока убили
        if (p.getHealth() - e.getFinalDamage() <= 0) {
          e.setCancelled(true); // Отменяем стандартную смерть

          if (arena.getBlocks().contains(p)) {
            // Если убили БЛОКА -> Превращаем его в охотника
            arena.catchBlock(p);
          } else {
            // Если убили ОХОТНИКА -> Респавн без отхода от игры
            p.setHealth(20.0);
            p.teleport(plugin.getArenasConfig().getLocation("arenas." + arena.getName() + ".hunters"));
          }
        }
      }
    }
  }

  @EventHandler
  public void onPvP(EntityDamageByEntityEvent e) {
    if (!(e.getEntity() instanceof Player) || !(e.getDamager() instanceof Player)) return;

    Player victim = (Player) e.getEntity();
    Player damager = (Player) e.getDamager();

    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(victim) || arena.getPlayers().contains(damager)) {
        // Пока игра не идет, урон между игроками отменяется
        if (arena.getState() != Arena.GameState.IN_GAME) {
          e.setCancelled(true);
          return;
        }

        // Блоки не могут бить блоков
        if (arena.getBlocks().contains(victim) && arena.getBlocks().contains(damager)) {
          e.setCancelled(true);
        }

        // Охотники не могут бить охотников
        if (arena.getHunters().contains(victim) && arena.getHunters().contains(damager)) {
          e.setCancelled(true);
        }
      }
    }
  }

  // 3. Меню: сохранение списка блоков и выбор маскировки
  @EventHandler
  public void onInventoryClick(InventoryClickEvent e) {
    Player p = (Player) e.getWhoClicked();

    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        if (arena.getState() != Arena.GameState.IN_GAME) {
          e.setCancelled(true);
        }
      }
    }

    if (e.getView().getTitle() == null) {
      return;
    }
    // МЕНЮ АДМИНА: Клик по звезде
    if (e.getView().getTitle().startsWith("Блоки: ")) {
      if (e.getRawSlot() == 0 && e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.NETHER_STAR) {
        e.setCancelled(true); // Запрещаем красть звезду
        String arenaName = e.getView().getTitle().split(": ")[1];
        List<String> materials = new ArrayList<>();

        // Читаем инвентарь
        for (int i = 1; i < 54; i++) {
          ItemStack item = e.getInventory().getItem(i);
          if (item != null && item.getType().isBlock()) {
            materials.add(item.getType().name());
          }
        }

        plugin.getArenasConfig().set("arenas." + arenaName + ".blocks_list", materials);
        plugin.saveArenasConfig();
        p.closeInventory();
        p.sendMessage("§aСписок блоков успешно сохранен!");
      }
    }
    // МЕНЮ ИГРОКА: Примерка блока
    else if (e.getView().getTitle().startsWith("Маскировка: ")) {
      e.setCancelled(true);
      String arenaName = e.getView().getTitle().split(": ")[1];
      Arena arena = plugin.getArena(arenaName);

      if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;
      Material clicked = e.getCurrentItem().getType();

      if (clicked.isBlock()) {
        // ЗАПОМИНАЕМ блок, чтобы потом выдать его маскировщику
        plugin.selectedBlocks.put(p.getUniqueId(), clicked);
        p.closeInventory();

        // Применяем маскировку
        if (arena != null) arena.confirmDisguise(p);
      }
    }
  }

  @EventHandler
  public void onInventoryClose(InventoryCloseEvent e) {
    if (e.getView().getTitle().startsWith("Маскировка: ")) {
      Player p = (Player) e.getPlayer();
      String arenaName = e.getView().getTitle().split(": ")[1];
      Arena arena = plugin.getArena(arenaName);

      // Проверяем, во время ли игры мы находимся
      if (arena != null && arena.getState() == Arena.GameState.IN_GAME) {
        // Проверяем, является ли игрок блоком и не замаскирован ли он уже
        if (arena.getBlocks().contains(p) && !arena.isDisguised(p)) {

          // Меню закрыто без выбора — всё равно подтверждаем маскировку
          arena.confirmDisguise(p);

        }
      }
    }
  }

  @EventHandler
  public void onCommand(PlayerCommandPreprocessEvent e) {
    Player p = e.getPlayer();

    // Админам разрешаем всё
    if (p.hasPermission("bh.admin")) return;

    // Команду /bh leave разрешаем всем
    if (e.getMessage().toLowerCase().startsWith("/bh leave")) {
      return;
    }

    // Если он в игре и пытается ввести другую команду - блочим
    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        e.setCancelled(true);
        plugin.getMessageManager().sendMessage(p, "commands.only_leave_allowed");
        return;
      }

    }
  }


  @EventHandler
  public void onInteract(PlayerInteractEvent e) {
    Player p = e.getPlayer();

    // 1. Проверяем, что игрок держит в руке кровать
    if (e.getItem() != null && e.getItem().getType() == Material.RED_BED) {

      // 2. Проверяем, находится ли он на арене
      for (Arena arena : plugin.getArenas().values()) {
        if (arena.getPlayers().contains(p)) {

          // 3. Отменяем событие (чтобы кровать не поставилась на землю, если он нажмет ПКМ)
          e.setCancelled(true);

          // 4. Выполняем команду выхода
          p.performCommand("bh leave");
        }
      }
    }
  }

  // Если игрок вышел или вылетел прямо во время игры
  @EventHandler
  public void onQuit(PlayerQuitEvent e) {
    Player p = e.getPlayer();
    for (Arena arena : plugin.getArenas().values()) {
      if (arena.getPlayers().contains(p)) {
        arena.removePlayer(p);
      }
    }
  }
}
