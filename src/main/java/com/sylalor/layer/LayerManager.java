/*
 * Holds, in one shared instance, the named layers in creation order and each player's active layer
 * name keyed by UUID. Tracker events write placed blocks into the placing player's active layer
 * and erase broken positions from all layers. getLayersSorted orders the layers so that each
 * parent comes before its children.
 */
package com.sylalor.layer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class LayerManager {

    private static final LayerManager INSTANCE = new LayerManager();

    /**
     * LinkedHashMap keeps creation order, which getAllLayers and getLayersSorted follow.
     */
    private final Map<String, LayerData> layers = new LinkedHashMap<>();
    private final Map<UUID, String> activeLayer = new HashMap<>();

    private LayerManager() {}

    public static LayerManager getInstance() {
        return INSTANCE;
    }

    // ----------------------------------------------------------------
    // Layer CRUD
    // ----------------------------------------------------------------

    public void clear() {
        layers.clear();
        activeLayer.clear();
    }

    public boolean createLayer(String name) {
        if (layers.containsKey(name)) return false;
        layers.put(name, new LayerData(name));
        return true;
    }

    public boolean deleteLayer(String name) {
        if (!layers.containsKey(name)) return false;
        layers.remove(name);
        // このレイヤーをアクティブにしていたプレイヤーを解除
        activeLayer.values().removeIf(n -> n.equals(name));
        return true;
    }

    public Optional<LayerData> getLayer(String name) {
        return Optional.ofNullable(layers.get(name));
    }

    public Collection<LayerData> getAllLayers() {
        return Collections.unmodifiableCollection(layers.values());
    }

    public boolean hasLayer(String name) {
        return layers.containsKey(name);
    }

    // ----------------------------------------------------------------
    // Active layer per player
    // ----------------------------------------------------------------

    public void setActiveLayer(Player player, String layerName) {
        // The name is not checked, so an unknown name makes getActiveLayer return empty until a
        // layer with that name is created.
        activeLayer.put(player.getUUID(), layerName);
    }

    public void clearActiveLayer(Player player) {
        activeLayer.remove(player.getUUID());
    }

    public Optional<String> getActiveLayerName(Player player) {
        return Optional.ofNullable(activeLayer.get(player.getUUID()));
    }

    public Optional<LayerData> getActiveLayer(Player player) {
        return getActiveLayerName(player).flatMap(this::getLayer);
    }

    // ----------------------------------------------------------------
    // Block tracking
    // ----------------------------------------------------------------

    /**
     * プレイヤーが設置したブロックをアクティブなレイヤーに記録する。
     * @return ブロックが記録されたレイヤー名。アクティブレイヤーがない場合は空。
     */
    public Optional<String> recordBlockPlace(Player player, BlockPos pos, BlockState state) {
        // Empty when the player has no active name or the name matches no layer, so nothing is
        // recorded and the tracker shows no message.
        Optional<LayerData> layer = getActiveLayer(player);
        layer.ifPresent(l -> l.addBlock(pos, state));
        return layer.map(LayerData::getName);
    }

    /**
     * ブロック破壊時に全レイヤーからそのブロックを除去する。
     */
    public void recordBlockBreak(BlockPos pos) {
        // Runs against every layer, regardless of who placed or broke the block.
        for (LayerData layer : layers.values()) {
            layer.removeBlock(pos);
        }
    }

    // ----------------------------------------------------------------
    // 親子解決順（トポロジカルソート）
    // ----------------------------------------------------------------

    public List<LayerData> getLayersSorted() {
        // Parents come first: layers inserted as C (parent B), B (parent A), A give A, B, C.
        List<LayerData> sorted = new ArrayList<>();
        Set<String> visited = new LinkedHashSet<>();

        for (LayerData layer : layers.values()) {
            addLayerSorted(layer.getName(), sorted, visited, new HashSet<>());
        }
        return sorted;
    }

    private void addLayerSorted(String name, List<LayerData> sorted,
                                Set<String> visited, Set<String> inStack) {
        if (visited.contains(name)) return;
        // If A's parent is B and B's parent is A, starting at A reaches A again while A is in the
        // stack, so the recursion stops and the result is B, A.
        if (inStack.contains(name)) return; // 循環参照ガード

        LayerData layer = layers.get(name);
        // A parent name with no matching layer ends the chain here, and the child is still added.
        if (layer == null) return;

        inStack.add(name);
        layer.getParentName().ifPresent(parent -> addLayerSorted(parent, sorted, visited, inStack));
        inStack.remove(name);

        // The layer is marked only after its parents are appended, which is what puts parents
        // first.
        visited.add(name);
        sorted.add(layer);
    }
}
